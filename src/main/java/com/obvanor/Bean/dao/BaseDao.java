/*
 * Wraps one xUtils DbManager, taken from the MyApp singleton at construction, to save, look up the
 * first match, read a whole table and delete a whole table for entity type T. Each method catches
 * DbException, prints it and carries on, so on failure callers get null or nothing instead of an
 * error.
 */
package com.obvanor.Bean.dao;

import com.obvanor.Utils.EmptyUtils;
import com.obvanor.Utils.MyApp;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class BaseDao<T> {
    DbManager manager;

    public BaseDao() {
        // The manager is fetched only once here, so a BaseDao must be created after MyApp can
        // supply a DbManager.
        manager = MyApp.getInstance().getDbManager();
    }

    /**
     * 保存数据
     *
     * @param t
     */
    public void save(T t) {
        try {
            manager.saveOrUpdate(t);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据
     *
     * @param clazz   查询类
     * @param builder 查询构造器
     * @return 单个数据
     */
    public T get(Class<T> clazz, WhereBuilder builder) {
        try {
            // Loads every matching row before taking the first one, so a broad builder reads the
            // whole set of matches.
            List<T> ts = manager.selector(clazz).where(builder).findAll();
            // Returns null both when nothing matches and, through the catch below, when the query
            // fails.
            return EmptyUtils.isEmpty(ts) ? null : ts.get(0);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取数据
     */
    public List<T> getList(Class<T> clazz) {
        try {
            return manager.findAll(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除所有数据
     *
     * @param clazz 删除类
     */
    public void deleteAll(Class<T> clazz) {
        try {
            manager.delete(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
