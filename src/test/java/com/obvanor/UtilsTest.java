/*
 * Checks that EmptyUtils treats null, "", empty collections, maps and arrays as empty. A blank
 * string, filled containers, a plain bean and the number 0 count as filled, and isNotEmpty must
 * always give the opposite.
 */
package com.obvanor;

import com.obvanor.Bean.BaseBean;
import com.obvanor.Utils.EmptyUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest {

    @Test
    public void emptyUtilsTellsEmptyValuesFromFilledOnes() {
        for (Object empty : new Object[]{null, "", new ArrayList<>(), new HashMap<>(), new int[0], new String[0]}) {
            // The value's text is the failure message, so a failing case names itself.
            assertTrue(String.valueOf(empty), EmptyUtils.isEmpty(empty));
            assertFalse(EmptyUtils.isNotEmpty(empty));
        }
        for (Object filled : new Object[]{" ", "a", Collections.singletonList(1), Collections.singletonMap("k", 1), new int[1], new BaseBean(), 0}) {
            assertFalse(String.valueOf(filled), EmptyUtils.isEmpty(filled));
            assertTrue(EmptyUtils.isNotEmpty(filled));
        }
    }
}
