/*
 * Robolectric tests of the settings screens (nickname, avatar, cache, tel, password, the
 * ZfbActivity binding and logout), plus DataCleanUtils and LoadingDialog. Screen tests log in
 * first, act through views and dialogs, then check both the screen and StubServer's state. They
 * read the SMS codes straight from that state. Code requests pass through confirm(), which spaces
 * the clicks around the screens' one-second guard.
 */
package com.obvanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvanor.Activity.settings.SettingActivity;
import com.obvanor.Activity.settings.TelActivity;
import com.obvanor.Activity.settings.ZfbActivity;
import com.obvanor.Activity.user.ChooseActivity;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.Utils.DataCleanUtils;
import com.obvanor.Utils.LoadingDialog;
import com.obvanor.Utils.SpConstants;
import com.obvanor.test.UserPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Confirms the latest dialog, whose handler passes the screen's one-second click guard too. */
    private void confirm() throws InterruptedException {
        // 1050 ms leaves a 50 ms margin over the second. The wait after the click keeps the
        // caller's next click, such as Finish, outside the guard as well.
        Thread.sleep(1050);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Thread.sleep(1050);
    }

    /**
     * Looked up by tel each time, so after a tel change this gives null, as the tel test checks.
     */
    private State.User demo() {
        return StubServer.state().user(StubServer.DEMO_TEL);
    }

    @Test
    public void settingsChangeNameAndIconOnTheServer() throws Exception {
        login();
        SettingActivity setting = start(SettingActivity.class);
        View name = setting.findViewById(R.id.include_name);
        waitFor(() -> text(name, R.id.tv_middle).equals("演示用户"));

        // The name dialog opens prefilled with the current name; confirming must update both the
        // row and the server's record.
        click(name);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.etName);
        assertEquals("演示用户", input.getText().toString());
        input.setText("新昵称");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("昵称修改成功");
        assertEquals("新昵称", text(name, R.id.tv_middle));
        assertEquals("新昵称", demo().name);

        // An 8x8 PNG in the files directory is the file handed back from the picker.
        File photo = new File(app.getFilesDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first item of the icon dialog starts an activity, which in turn starts an
        // ACTION_PICK. The file's URI is returned to that activity as an OK result.
        click(setting.findViewById(R.id.img_icon));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Activity picker = startNext();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForToast("头像设置成功");
        // The upload must be stored under an uploads/ path with exactly the picked file's bytes.
        assertTrue(demo().icon.startsWith("uploads/"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), StubServer.state().uploads.get(demo().icon).bytes);
    }

    @Test
    public void settingsOpenTelAndPasswordClearTheCacheAndLogOut() throws Exception {
        login();
        // A 3 KB file (3072 bytes) in the cache shows as "3KB"; clicking the data row deletes it
        // and shows "0KB".
        Files.write(new File(app.getCacheDir(), "junk.bin").toPath(), new byte[3 * 1024]);
        SettingActivity setting = start(SettingActivity.class);
        View data = setting.findViewById(R.id.include_data);
        assertEquals("3KB", text(data, R.id.tv_middle));
        click(data);
        assertEquals("0KB", text(data, R.id.tv_middle));
        assertFalse(new File(app.getCacheDir(), "junk.bin").exists());

        click(setting.findViewById(R.id.include_tel));
        assertEquals(TelActivity.class.getName(), nextStartedName());
        click(setting.findViewById(R.id.include_password));
        assertEquals(UserPasswordActivity.class.getName(), nextStartedName());

        // Logout must blank the token in both stores, close settings and start ChooseActivity.
        click(setting.findViewById(R.id.tv_out));
        assertEquals("", SpConstants.getToken(app));
        assertEquals("", CacheUtils.getString("user_token"));
        assertTrue(setting.isFinishing());
        assertEquals(ChooseActivity.class.getName(), nextStartedName());
    }

    @Test
    public void telActivityChangesTheTelWithACode() throws Exception {
        login();
        TelActivity tel = start(TelActivity.class);
        set(tel, R.id.et_tel_new, "13900000000");
        // Asking for a code shows a confirmation dialog; the SMS goes out only after confirm().
        click(tel.findViewById(R.id.tv_code));
        confirm();
        waitForToast("验证码发送成功，稍后请您输入");
        // The issued code is read from the stub's state. The wrong code typed next is picked to
        // differ from it: "0001" if the real one is "0000", otherwise "0000".
        String code = StubServer.state().smsCodes.get("13900000000");

        set(tel, R.id.et_code, code.equals("0000") ? "0001" : "0000");
        click(tel.findViewById(R.id.tv_finish));
        waitForToast("验证码输入有误，请重新输入");
        set(tel, R.id.et_code, code);
        set(tel, R.id.et_tel, "13800000009");
        // With the right code, an old tel that is not the user's must still be refused.
        click(tel.findViewById(R.id.tv_finish));
        waitForToast("原手机号不正确");
        set(tel, R.id.et_tel, StubServer.DEMO_TEL);
        click(tel.findViewById(R.id.tv_finish));
        waitForToast("手机号已修改成功");
        assertTrue(tel.isFinishing());
        // The user record moves to the new tel: the old tel finds nobody, and the new one finds
        // the same name.
        assertEquals(null, StubServer.state().user(StubServer.DEMO_TEL));
        assertEquals("演示用户", StubServer.state().user("13900000000").name);
    }

    @Test
    public void zfbActivityShowsAndSavesTheBinding() throws Exception {
        login();
        ZfbActivity zfb = start(ZfbActivity.class);
        View account = zfb.findViewById(R.id.include_zfb);
        // The binding loaded from the server fills the account, name and ID rows, and the tel
        // shows with its middle four digits masked.
        waitFor(() -> text(account, R.id.et_right).equals("zhangsan@example.com"));
        assertEquals("138****0000", ((TextView) zfb.findViewById(R.id.tv_tel)).getText().toString());
        assertEquals("张三", text(zfb.findViewById(R.id.include_name), R.id.et_right));
        assertEquals("110101199001011234", text(zfb.findViewById(R.id.include_card), R.id.et_right));

        click(zfb.findViewById(R.id.tv_code));
        confirm();
        waitForToast("验证码发送成功，稍后请您输入");
        // The code is sent to the user's own tel, the demo tel.
        String code = StubServer.state().smsCodes.get(StubServer.DEMO_TEL);
        ((EditText) account.findViewById(R.id.et_right)).setText("lisi@example.com");
        set(zfb, R.id.et_code, code.equals("0000") ? "0001" : "0000");
        click(zfb.findViewById(R.id.tv_finish));
        waitForToast("验证码输入有误，请重新输入");
        // A wrong code must leave the server's binding unchanged.
        assertEquals("zhangsan@example.com", demo().payTel);
        set(zfb, R.id.et_code, code);
        click(zfb.findViewById(R.id.tv_finish));
        waitForToast("恭喜您，支付宝已绑定成功！");
        assertTrue(zfb.isFinishing());
        // Only the account changes; the name already bound stays.
        assertEquals("lisi@example.com", demo().payTel);
        assertEquals("张三", demo().payName);
    }

    @Test
    public void cacheSizeCountsBothCacheDirsAndClears() throws Exception {
        // With both cache dirs empty the size is "0KB". The files below add 1024 bytes in the
        // cache dir and 1536 in a subfolder of the external one, 2560 bytes in all, shown as
        // "2.5KB".
        assertEquals("0KB", DataCleanUtils.getCacheSize(app));
        File sub = new File(app.getExternalCacheDir(), "img");
        assertTrue(sub.mkdirs());
        Files.write(new File(app.getCacheDir(), "a").toPath(), new byte[1024]);
        Files.write(new File(sub, "b").toPath(), new byte[1536]);
        assertEquals("2.5KB", DataCleanUtils.getCacheSize(app));
        DataCleanUtils.clearAllCache(app);
        assertEquals("0KB", DataCleanUtils.getCacheSize(app));
        // Clearing empties the cache dir but keeps the directory itself.
        assertTrue(app.getCacheDir().isDirectory());
    }

    @Test
    public void loadingDialogShowsItsMessageOrNone() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A message makes the text view visible, and setCancelable(false) carries through to the
        // dialog.
        LoadingDialog with = new LoadingDialog.Builder(a).setMessage("提交中").setCancelable(false).create();
        with.show();
        TextView message = with.findViewById(R.id.tv_loading_message);
        assertEquals("提交中", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertFalse(shadowOf(with).isCancelable());
        // Without a message the text view is hidden and the dialog stays cancelable by default.
        LoadingDialog without = new LoadingDialog.Builder(a).create();
        assertEquals(View.GONE, without.findViewById(R.id.tv_loading_message).getVisibility());
        assertTrue(shadowOf(without).isCancelable());
    }
}
