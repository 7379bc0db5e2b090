package com.bellenix.rtv.support.analog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.gui.activity.TgDetailActivity;
import com.bellenix.rtv.gui.activity.itrunkPttActivity;
import com.bellenix.rtv.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RadioModeTest {
    public static final int TG = 20111;

    /**
     * On a device of the model given, logs in, chooses "radio only" for sending and receiving in the
     * group's detail (opened from its PTT screen) and returns the group's PTT screen opened again.
     */
    public static itrunkPttActivity chooseRadioOnlyModes(String model) throws Exception {
        ShadowBuild.setModel(model);
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.startAppService();
        AppTestSupport.open(AppTestSupport.logIn("1114", "141414"));
        assertTrue("group synced", AppTestSupport.waitFor(() -> MyApplication.getDataManager().getTg(TG) != null, 20000));

        Intent talk = new Intent(app, itrunkPttActivity.class).putExtra("INTENT_PARAM_TG_ID", TG).putExtra("INTENT_PARAM_FRAG_ID", 1);
        itrunkPttActivity ptt = AppTestSupport.open(talk);
        ptt.findViewById(R.id.btn_tg_detail).performClick();
        TgDetailActivity detail = AppTestSupport.open(shadowOf(ptt).getNextStartedActivity());
        ((ViewGroup) detail.findViewById(R.id.actions_grid)).getChildAt(5).performClick();
        AlertDialog modes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        modes.findViewById(R.id.send_dmr_only_container).performClick();
        modes.findViewById(R.id.rec_dmr_only_container).performClick();
        modes.findViewById(R.id.ok).performClick();
        assertEquals(1, PrefUtils.getInt("sendMode", 0));
        assertEquals(1, PrefUtils.getInt("recMode", 0));
        detail.finish();
        ptt.finish();

        ptt = AppTestSupport.open(talk);
        AppTestSupport.waitFor(() -> false, 500);
        return ptt;
    }

    @Test
    public void analogModeChosenInGroupDetailKeysTheTalkieWithThePttKey() throws Exception {
        // back on the group's PTT screen the PTT key keys the talkie
        itrunkPttActivity ptt = chooseRadioOnlyModes("F1000");
        AppTestSupport.pttKey(true);
        assertTrue("talkie transmits", AppTestSupport.waitFor(() -> AnalogFsmImpl.getInstance(TG).txOn, 10000));
        AppTestSupport.pttKey(false);
        assertTrue("talkie stops", AppTestSupport.waitFor(() -> !AnalogFsmImpl.getInstance(TG).txOn, 10000));
        ptt.finish();
    }
}
