/*
 * Drives TestVideoDateActivity under Robolectric against the ServerRule backend and checks the
 * video-date grid: its two columns, paging and empty view, the full-width dating switch row shown
 * for sex 2, and the screen opened when the server refuses a switch. setUp fixes user 1001 with
 * dating off and the dating tab hidden. Each test then calls start, which sets the sex before the
 * activity is built, and tearDown closes that controller.
 */
package com.zenlemex.chatapp.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gj.basemodule.common.AppConfig;
import com.gj.basemodule.model.UserInfoConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenlemex.chatapp.activity.RealVerifyActivity;
import com.zenlemex.chatapp.friends.model.VideoDateBean;
import com.zenlemex.chatapp.match.activity.VideoDateSettingActivity;
import com.zenlemex.chatapp.mine.edituser.ui.EditUserInfoActivity;
import com.zenlemex.chatapp.mine.setting.ChargeSettingActivity;
import com.zhima.rrzb.R;
import com.zhima.rrzb.server.ServerRule;
import com.zhima.rrzb.server.VideoDateArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import me.drakeet.multitype.MultiTypeAdapter;

@RunWith(RobolectricTestRunner.class)
public class VideoDateFragmentTest {
    /**
     * The rule supplies the backend; area exposes its video-date state (users, dating,
     * refuseCode), which the tests change and read.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    private VideoDateArea area;
    /**
     * Set only in start, so every test must call start before tearDown calls pause, stop and
     * destroy on it.
     */
    private ActivityController<TestVideoDateActivity> controller;
    private TestVideoDateActivity activity;

    @Before
    public void setUp() {
        area = server.area(VideoDateArea.class);
        UserInfoConfig.getInstance().id = "1001";
        // Status 0 is the off state the switch row starts from: the second test first expects
        // video_date_off and at the end reads 0 back here.
        UserInfoConfig.getInstance().datingStatus = 0;
        AppConfig.getInstance().datingTab = false;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * The sex has to be set before setup because the grid's first page depends on it; items is the
     * adapter count that ServerRule.await blocks for.
     */
    private RecyclerView start(int sex, int items) {
        UserInfoConfig.getInstance().sex = sex;
        controller = Robolectric.buildActivity(TestVideoDateActivity.class).setup();
        activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        ServerRule.await(() -> grid.getAdapter().getItemCount() == items);
        return grid;
    }

    /**
     * The grid is laid out at 480x800 before each lookup so that its holders exist; a position
     * outside that area has no holder and gives null.
     */
    private static View row(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridLoadsPagesInTwoColumnsShowsTheTitleAndForMenTheEmptyView() {
        AppConfig.getInstance().datingTab = true;
        // With sex 1 the first page holds two items; with datingTab on the title shows, and each
        // item takes one of the two spans.
        RecyclerView grid = start(1, 2);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(2, layout.getSpanCount());
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTitle).getVisibility());
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // autoLoadmore fetches the next page, which is appended: the count goes from 2 to 3 and
        // Cora lands at index 2.
        assertTrue(refresh.autoLoadmore());
        ServerRule.await(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("Cora", ((VideoDateBean) ((MultiTypeAdapter) grid.getAdapter()).getItems().get(2)).nickname);

        // With the area's users cleared, the refresh comes back empty, so the adapter drops to
        // zero and emptyView shows.
        area.users.clear();
        refresh.autoRefresh();
        ServerRule.await(() -> grid.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void forWomenAFullWidthSettingsRowTurnsDatingOnAndOffOnTheServer() {
        RecyclerView grid = start(2, 3);
        // For sex 2, position 0 holds a Boolean, the dating state (FALSE from setUp), ahead of the
        // other two items, and it spans both columns.
        assertEquals(Boolean.FALSE, ((MultiTypeAdapter) grid.getAdapter()).getItems().get(0));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        TextView state = row(grid, 0).findViewById(R.id.tvDatingState);
        assertEquals(activity.getString(R.string.video_date_off), state.getText().toString());

        // The tap sends the switch to the server; the test waits first for area.dating to record 1
        // for user 1001, then for the row to show video_date_on, since both arrive asynchronously.
        row(grid, 0).performClick();
        ServerRule.await(() -> Integer.valueOf(1).equals(area.dating.get("1001")));
        ServerRule.await(() -> activity.getString(R.string.video_date_on).equals(
                ((TextView) row(grid, 0).findViewById(R.id.tvDatingState)).getText().toString()));
        // A second tap turns it off: the server records 0 and UserInfoConfig.datingStatus is set
        // back to 0 as well.
        row(grid, 0).performClick();
        ServerRule.await(() -> activity.getString(R.string.video_date_off).equals(
                ((TextView) row(grid, 0).findViewById(R.id.tvDatingState)).getText().toString()));
        assertEquals(Integer.valueOf(0), area.dating.get("1001"));
        assertEquals(0, UserInfoConfig.getInstance().datingStatus);
    }

    @Test
    public void aRefusedSwitchOpensTheScreenOfItsCode() {
        RecyclerView grid = start(2, 3);
        // Each refuse code is paired with the activity that the refusal dialog's positive button
        // should start.
        Object[][] table = {{50202, EditUserInfoActivity.class}, {50213, ChargeSettingActivity.class},
                {50214, RealVerifyActivity.class}, {50215, VideoDateSettingActivity.class}};
        for (Object[] entry : table) {
            area.refuseCode = (Integer) entry[0];
            // The dialog from the previous round is kept so that the wait ends only on a new one;
            // otherwise the old dialog would satisfy the check at once.
            Dialog old = ShadowDialog.getLatestDialog();
            row(grid, 0).performClick();
            ServerRule.await(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogPositive).performClick();
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // activity its own tap started.
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
        }
    }
}
