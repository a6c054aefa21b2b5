/*
 * Tests MainActivity, whose four tabs each show one fragment, together with the login, my-posts,
 * my-comments, user-setting and password screens reached from its last tab. View text is compared
 * with the stub server's State, and actions are confirmed by reading the changed user record
 * there. item forces a fixed 480 by 800 layout so that rows exist before a holder is looked up.
 * listOf waits for an adapter with the wanted count. Failing paths are added to StubServer.failing
 * and cleared before the next load.
 */
package com.obvanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanor.Activity.MainActivity;
import com.obvanor.Utils.CacheUtils;
import com.obvanor.test.ArticleFragment;
import com.obvanor.test.CasesFragment;
import com.obvanor.test.LoginActivity;
import com.obvanor.test.MyCommentActivity;
import com.obvanor.test.MyFragment;
import com.obvanor.test.MyPostActivity;
import com.obvanor.test.PostFragment;
import com.obvanor.test.UserPasswordActivity;
import com.obvanor.test.UserSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForumTest extends AppTestBase {

    private static Fragment shown(MainActivity main) {
        List<Fragment> shown = new ArrayList<>();
        // Hidden fragments stay in the manager after a switch, so exactly one visible fragment is
        // required. A second one would mean two tabs show at once.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (!f.isHidden()) shown.add(f);
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private View tab(MainActivity main, int i) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(i).select();
        // Selecting through the TabLayout runs the app's tab listener. Idling lets the fragment
        // change complete before the shown view is read.
        idle();
        return shown(main).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View item(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 480 by 800 size binds the rows on screen, so a
        // holder exists for a visible position. A position beyond that area still has no holder,
        // and reading its itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView listOf(Activity a, int count) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private View loggedInMine() throws Exception {
        login();
        View mine = tab(start(MainActivity.class), 3);
        // The demo user's name appears only after the user request answers, which shows the tab
        // loaded in the logged-in state.
        waitFor(() -> text(mine, R.id.tv_name).equals("演示用户"));
        return mine;
    }

    @Test
    public void mainActivitySwitchesItsFourTabsAndKeepsThemOnceWhenRecreated() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        Class<?>[] kinds = {PostFragment.class, ArticleFragment.class, CasesFragment.class, MyFragment.class};
        // The order 1, 2, 3, then 0 means each tab is entered from another one, including the
        // first tab after it was left.
        for (int i : new int[]{1, 2, 3, 0}) {
            tab(main, i);
            assertEquals(kinds[i], shown(main).getClass());
            View tab = ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(i).getCustomView();
            assertEquals(main.getColor(R.color.orange), ((TextView) tab.findViewById(R.id.tab_text)).getCurrentTextColor());
            // The selected tab shows orange text and the tabYes icon at its index.
            assertEquals(MainActivity.tabYes[i], shadowOf(((ImageView) tab.findViewById(R.id.tab_img)).getDrawable()).getCreatedFromResId());
        }
        // Recreating must reuse the restored fragments, keeping four in the manager with the post
        // tab shown.
        c.recreate();
        idle();
        assertEquals(4, c.get().getSupportFragmentManager().getFragments().size());
        assertEquals(PostFragment.class, shown(c.get()).getClass());
    }

    @Test
    public void mineShowsTheLoginStateAndLoginActivityLogsIn() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View mine = tab(main.get(), 3);
        // While logged out, the tab offers the login text and hides the avatar.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.img_icon).getVisibility());
        click(mine.findViewById(R.id.tv_login));
        Activity login = startNext();
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.et_tel)).setText(StubServer.DEMO_TEL);
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        click(login.findViewById(R.id.tv_login));
        // A wrong password is refused with a toast, and the login screen stays open.
        waitForToast("密码错误");
        ((EditText) login.findViewById(R.id.et_password)).setText(StubServer.DEMO_PASSWORD);
        click(login.findViewById(R.id.tv_login));
        waitFor(login::isFinishing);
        // Pausing and resuming main lets the mine tab reload and show the new login.
        main.pause().resume();
        waitFor(() -> text(mine, R.id.tv_name).equals("演示用户"));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void myPostsAndMyComments() throws Exception {
        View mine = loggedInMine();
        State s = StubServer.state();
        int me = s.user(StubServer.DEMO_TEL).id;
        click(mine.findViewById(R.id.rl_post));
        RecyclerView posts = listOf(startNext(), 2);
        for (int i = 0; i < 2; i++) {
            View row = item(posts, i);
            // Rows are matched to the user's posts by title, since their order is not asserted.
            State.Post p = s.posts.stream().filter(q -> q.user == me && q.title.equals(text(row, R.id.tv_title))).findFirst().get();
            // The read line joins the post's read count with the number of stub comments on that
            // post.
            assertEquals("阅读 " + p.reads + " • 评论 " + s.comments.stream().filter(c -> c.post == p.id).count(), text(row, R.id.tv_read));
            assertEquals(p.time(), text(row, R.id.tv_time));
        }
        // Two different titles prove the rows are not one post shown twice.
        assertNotEquals(text(item(posts, 0), R.id.tv_title), text(item(posts, 1), R.id.tv_title));
        click(mine.findViewById(R.id.rl_comment));
        Activity comments = startNext();
        assertTrue(comments instanceof MyCommentActivity);
        RecyclerView list = listOf(comments, 2);
        List<String> shown = new ArrayList<>(), mineOnServer = new ArrayList<>();
        for (int i = 0; i < 2; i++) shown.add(text(item(list, i), R.id.tv_content));
        for (State.Comment c : s.comments) if (c.user == me) mineOnServer.add(c.content);
        // Both lists are sorted because only the set of the user's comment contents is checked,
        // not their order.
        Collections.sort(shown);
        Collections.sort(mineOnServer);
        assertEquals(mineOnServer, shown);
    }

    @Test
    public void myPostsAndMyCommentsComeBackAfterFailedLoads() throws Exception {
        login();
        // The same check runs for each screen in turn, each with its own page path.
        comesBackAfterFailedLoads(MyPostActivity.class, "/post/userPage");
        comesBackAfterFailedLoads(MyCommentActivity.class, "/comment/userPage");
    }

    /** The first load and a refresh fail with a message; the next pull refreshes and lists the user's two entries. */
    private void comesBackAfterFailedLoads(Class<? extends Activity> screen, String path) throws Exception {
        StubServer.failing.add(path);
        Activity a = start(screen);
        waitForToast("网络异常，请稍后重试");
        // Resetting toasts between the two failures makes the second wait need a new toast.
        ShadowToast.reset();
        HomeTest.drag(a.findViewById(R.id.refresh), 300);
        waitForToast("网络异常，请稍后重试");
        // Clearing the path before the third pull lets that load succeed with the user's two
        // entries.
        StubServer.failing.clear();
        HomeTest.drag(a.findViewById(R.id.refresh), 300);
        listOf(a, 2);
    }

    @Test
    public void userSettingChangesNameAndIconClearsCacheAndLogsOut() throws Exception {
        File cached = new File(app.getCacheDir(), "old.bin");
        // A 4096-byte cache file makes the shown cache size non-zero, so clearing it has a visible
        // effect.
        Files.write(cached.toPath(), new byte[4096]);
        click(loggedInMine().findViewById(R.id.img_icon));
        Activity setting = startNext();
        assertTrue(setting instanceof UserSettingActivity);
        View name = setting.findViewById(R.id.include_name), data = setting.findViewById(R.id.include_data);
        assertEquals("演示用户", text(name, R.id.tv_middle));
        click(name);
        // The name dialog is the latest dialog shown. Its positive button sends the new name,
        // which must appear both on screen and on the server.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("新昵称");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("昵称修改成功");
        assertEquals("新昵称", text(name, R.id.tv_middle));
        assertEquals("新昵称", StubServer.state().user(StubServer.DEMO_TEL).name);

        click(setting.findViewById(R.id.img_icon));
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        File photo = File.createTempFile("icon", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(photo.getPath()));
        // Answers the picker request with one temporary file path under the result key the screen
        // reads. The server must then record the icon under uploads/.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("keyOfEasyPhotosResultPaths", paths));
        waitForToast("头像设置成功");
        assertTrue(StubServer.state().user(StubServer.DEMO_TEL).icon.startsWith("uploads/"));

        assertNotEquals("0KB", text(data, R.id.tv_middle));
        click(data);
        // Clicking the data row deletes the cached file and shows 0KB.
        assertEquals("0KB", text(data, R.id.tv_middle));
        assertFalse(cached.exists());
        click(setting.findViewById(R.id.include_password));
        assertEquals(UserPasswordActivity.class.getName(), nextStartedName());
        click(setting.findViewById(R.id.tv_out));
        // Logging out leaves the stored user id empty, finishes the screen and opens login.
        assertEquals("", CacheUtils.getString("user_id"));
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStartedName());
    }

    @Test
    public void userPasswordChecks() throws Exception {
        login();
        Activity screen = start(UserPasswordActivity.class);
        // Each row holds a password, its confirmation and the expected toast. Lengths 5 and 13
        // fall just outside six to twelve, and 1234567 against 1234568 differ only in the last
        // digit.
        String[][] refused = {{"", "", "请输入密码"}, {"123456", "", "请输入验证密码"}, {"12345", "12345", "密码长度应在6~12位之间"},
                {"1234567890123", "1234567890123", "密码长度应在6~12位之间"}, {"1234567", "1234568", "两次密码输入不一致，请重新输入"}};
        for (String[] c : refused) {
            ((EditText) screen.findViewById(R.id.et_password)).setText(c[0]);
            ((EditText) screen.findViewById(R.id.et_password_check)).setText(c[1]);
            click(screen.findViewById(R.id.tv_finish));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The stored password is unchanged, so none of the refused attempts reached the server.
        assertEquals(StubServer.DEMO_PASSWORD, StubServer.state().user(StubServer.DEMO_TEL).password);
        ((EditText) screen.findViewById(R.id.et_password)).setText("654321");
        ((EditText) screen.findViewById(R.id.et_password_check)).setText("654321");
        click(screen.findViewById(R.id.tv_finish));
        waitForToast("密码修改成功");
        assertTrue(screen.isFinishing());
        assertEquals("654321", StubServer.state().user(StubServer.DEMO_TEL).password);
    }

    @Test
    public void articleTabReloadsTheRightListForTheSelectedLeftItem() throws Exception {
        View classify = tab(start(MainActivity.class), 1);
        RecyclerView left = classify.findViewById(R.id.rv_left), right = classify.findViewById(R.id.rv_right);
        // The left list shows the three top nodes of the stub's classify tree, and the right list
        // the three children of the first.
        waitFor(() -> right.getAdapter() != null && right.getAdapter().getItemCount() == 3);
        assertEquals(3, left.getAdapter().getItemCount());
        List<State.ClassNode> nodes = StubServer.state().classify;
        assertEquals(nodes.get(0).children.get(0).name, text(item(right, 0), R.id.tv_name));
        click(item(left, 1));
        // Selecting the second node reloads the right list with its two children.
        waitFor(() -> right.getAdapter().getItemCount() == 2);
        assertEquals(nodes.get(1).children.get(0).name, text(item(right, 0), R.id.tv_name));
        // The selected left row turns white, and the first row returns to gray.
        assertEquals(app.getColor(R.color.white), ((TextView) item(left, 1).findViewById(R.id.tv_name)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.gray_time), ((TextView) item(left, 0).findViewById(R.id.tv_name)).getCurrentTextColor());
        click(item(right, 0));
        // A click on a right row shows a toast and opens no screen.
        assertEquals("21", ShadowToast.getTextOfLatestToast());
    }
}
