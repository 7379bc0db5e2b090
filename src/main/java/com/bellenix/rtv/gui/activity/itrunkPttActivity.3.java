package com.bellenix.rtv.gui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.fragment.itrunkImViewFragment;
import com.bellenix.rtv.gui.fragment.itrunkMapViewFragment;
import com.bellenix.rtv.gui.fragment.itrunkPttListFragment;
import com.bellenix.rtv.gui.widget.MyViewPaper;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_Alarm;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_HeadSet;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_Phone;
import com.bellenix.rtv.support.broadcast_receiver.BooleanCallback;
import com.bellenix.rtv.support.broadcast_receiver.HomeAidlControl;
import com.bellenix.rtv.support.broadcast_receiver.IntCallback;
import com.bellenix.rtv.support.broadcast_receiver.StateCallback;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.BroadCastR_BlueTooth;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.ScoListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.FragmentListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.KnobListener;
import com.bellenix.rtv.support.broadcast_receiver.delegate.FunctionDelegate;
import com.bellenix.rtv.support.broadcast_receiver.delegate.PttListener;
import com.bellenix.rtv.support.state.PttChannel;
import com.bellenix.rtv.support.state.PttId;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;
import java.util.Iterator;

public class itrunkPttActivity extends BaseFragmentActivity implements Handler.Callback, HomeAidlControl, BooleanCallback ,ScoListener, IntCallback ,FragmentListener, KnobListener, StateCallback, PttListener
{
    public static itrunkPttActivity instance;

    private LinearLayout callPanel;
    LinearLayout contentLayout;
    LinearLayout actionRadioCalledContainer;
    private LinearLayout attachLayout;
    private MyViewPaper viewPager;
    private ImageView ptt_and_listen;
    private ImageView iconSecond;
    private ImageView iconThird;
    private ImageView bluetoothIcon;
    private ImageView iconFifth;
    private ImageView iconSixth;
    private ImageView iconSeventh;
    private ImageView iconEighth;
    EditText inputText;
    private TextView titleText;
    TextView attachList;
    TextView expandHint;
    private TextView notificationText;
    private TextView pttHint;
    private TextView actionText;
    private TextView pttTouchView;
    TextView actionRadioCalledHint;
    private TextView actionRadioCalledYes;
    private TextView actionRadioCalledNo;
    private TextView tabImTxt;
    private TextView tabPttListTxt;
    private TextView hintText;
    private TextView callerName;
    private TextView alertNotification;
    private TextView itrunkStateText;
    private TextView dmrStateText;
    private TextView gatewayStateText;
    private Bitmap avatarBitmap;
    private Bitmap cachedAvatar;
    private AudioManager audioManager;
    ToneGenerator toneGenerator;
    Fragment listFragment;
    Fragment imViewFragment;

    /**
     * 通话组
     */
    public ChannelState talkGroup;

    public PttChannel pttFsm;
    public View rootView;
    public Fragment mapFragment;
    private ImageView avatarView;
    private ImageView closeImage;
    ImageView attachListMoreButton;
    private ImageView pttIcon;
    private ImageView lockIcon;
    private RelativeLayout contactRow;
    private RelativeLayout attachListContainer;
    private RelativeLayout disabledLayout;
    private RelativeLayout listLayout;
    private RelativeLayout acceptContainer;
    private RelativeLayout busyRow;
    private RelativeLayout memberRootLayout;
    private LinearLayout bottomLayout;
    private LinearLayout bottomLayout2;
    private LinearLayout controlLayout;

    Handler handler = new Handler(this);
    boolean active = false;
    boolean dcgMode = false;
    boolean consoleMode = false;
    public boolean flagM = false;
    private boolean mapMode = false;
    boolean flagT = false;

    int callerId = 0;
    int callMode = 1;
    int defaultPage = 1;

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        LayoutInflater inflater = getLayoutInflater();

        if (DeviceUtils.isPrimaryDevice())
        {
            rootView = inflater.inflate(R.layout.activity_ptt_itrunk_t2, null);
        }
        else
        {
            rootView = inflater.inflate(R.layout.activity_ptt_itrunk, null);
        }

        rootView.setOnTouchListener(new HideKeyboardOnTouchListener(this));

        if (DeviceUtils.getModel().equals("hct6753_65u_b_l1"))
        {
            /* hide the navigation bar on this model */
            rootView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
            );
        }
        setContentView(rootView);

        bottomLayout = (LinearLayout) findViewById(R.id.tab_bar);
        bluetoothIcon = (ImageView) findViewById(R.id.bluetooth);
        actionRadioCalledYes = (TextView) findViewById(R.id.action_radio_called_yes);
        actionRadioCalledNo = (TextView) findViewById(R.id.action_radio_called_no);
        iconFifth = (ImageView) findViewById(R.id.ptt_im_indicator);
        iconSixth = (ImageView) findViewById(R.id.tab_map_img);
        iconSeventh = (ImageView) findViewById(R.id.tab_ptt_list_img);
        iconEighth = (ImageView) findViewById(R.id.tab_im_img);
        iconSecond = (ImageView) findViewById(R.id.tab_im_more);
        iconThird = (ImageView) findViewById(R.id.tab_im_new);
        inputText = (EditText) findViewById(R.id.tab_im_input);
        ptt_and_listen = (ImageView) findViewById(R.id.tab_tg_ptt);
        listLayout = (RelativeLayout) findViewById(R.id.tab_tg_ptt_container);
        actionRadioCalledContainer = (LinearLayout) findViewById(R.id.action_radio_called_container);
        attachLayout = (LinearLayout) findViewById(R.id.member_list);
        bottomLayout2 = (LinearLayout) findViewById(R.id.tab_map);
        controlLayout = (LinearLayout) findViewById(R.id.tab_ptt_list);
        contactRow = (RelativeLayout) findViewById(R.id.tab_im);
        acceptContainer = (RelativeLayout) findViewById(R.id.accept_container);
        busyRow = (RelativeLayout) findViewById(R.id.refuse_container);
        memberRootLayout = (RelativeLayout) findViewById(R.id.mode_container);
        callPanel = (LinearLayout) findViewById(R.id.tab_im_input_container);
        contentLayout = (LinearLayout) findViewById(R.id.call_alert_container);
        avatarView = (ImageView) findViewById(R.id.btn_ptt_activity_back);
        closeImage = (ImageView) findViewById(R.id.btn_tg_detail);
        attachListMoreButton = (ImageView) findViewById(R.id.btn_attach_list_more);
        pttIcon = (ImageView) findViewById(R.id.notification_from_head);
        lockIcon = (ImageView) findViewById(R.id.btn_notification_close);
        attachListContainer = (RelativeLayout) findViewById(R.id.attach_list_container);
        disabledLayout = (RelativeLayout) findViewById(R.id.notification_container);
        attachList = (TextView) findViewById(R.id.attach_list);
        actionRadioCalledHint = (TextView) findViewById(R.id.action_radio_called_hint);
        expandHint = (TextView) findViewById(R.id.unattach_list);
        notificationText = (TextView) findViewById(R.id.notification);
        pttHint = (TextView) findViewById(R.id.ptt_hint);
        actionText = (TextView) findViewById(R.id.ptt_im_hint);
        pttTouchView = (TextView) findViewById(R.id.simulate_ind);
        titleText = (TextView) findViewById(R.id.ptt_activity_title);
        tabImTxt = (TextView) findViewById(R.id.tab_im_txt);
        tabPttListTxt = (TextView) findViewById(R.id.tab_ptt_list_txt);
        hintText = (TextView) findViewById(R.id.tab_map_txt);
        callerName = (TextView) findViewById(R.id.caller_name);
        alertNotification = (TextView) findViewById(R.id.alert_notification);
        itrunkStateText = (TextView) findViewById(R.id.itrunk_state);
        dmrStateText = (TextView) findViewById(R.id.dmr_state);
        gatewayStateText = (TextView) findViewById(R.id.gateway_state);
        viewPager = (MyViewPaper) findViewById(R.id.content_main_itrunk_viewpager);

        FunctionDelegate.getInstance().addPttListener(this);

        // register with the alarm receiver only once
        BroadCastR_Alarm alarm = BroadCastR_Alarm.getInstance();
        Iterator iterator = alarm.listeners.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                alarm.listeners.add(this);
                break;
            }
        } while (iterator.next() != this);
        /** 注册蓝牙广播 */
        BroadCastR_BlueTooth.getInstance().addListener(this);
        BroadCastR_Phone.getInstance().addListener(this);
        BroadCastR_HeadSet.getInstance().addListener(this);

        FunctionDelegate.getInstance().addKnobListener(this);

        avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.itrunk_user);
        cachedAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.itrunk_user_white);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        try
        {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        }
        catch (Exception e)
        {

        }

        if (readIntentExtras(getIntent()))
        {
            refreshLayout();

            initListeners();

            if (dcgMode || active)
            {
                ((itrunkImViewFragment) imViewFragment).refreshDeferred = true;
                ((itrunkPttListFragment) listFragment).refreshDeferred = true;
            }
            else
            {
                ((itrunkImViewFragment) imViewFragment).refresh();
                ((itrunkPttListFragment) listFragment).refresh();
            }
        }

        if (DeviceUtils.isWaterproofDevice())
        {
            bottomLayout.setVisibility(View.GONE);
            attachListContainer.setVisibility(View.GONE);
            closeImage.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            params.bottomMargin = 0;
            viewPager.setLayoutParams(params);
            viewPager.setScanScroll(false);


            RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.action_bar);
            RelativeLayout.LayoutParams actionBarParams = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
            actionBarParams.height = 50;
            actionBar.setLayoutParams(actionBarParams);
            titleText.setTextSize(23);


            RelativeLayout.LayoutParams avatarViewParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            avatarViewParams.width = 45;
            avatarViewParams.height = 45;
            avatarView.setLayoutParams(avatarViewParams);
        }
    }

    private void switchFragment(int ID)
    {
        // selected fragment UI
        switch(ID)
        {
            case 0: // map page
                if (dcgMode)
                {
                    attachListContainer.setVisibility(View.GONE);
                }
                if (!(dcgMode || consoleMode))
                    closeImage.setVisibility(View.VISIBLE);
                else
                    closeImage.setVisibility(View.GONE);

                if (DeviceUtils.isAnyKnownDevice() || DeviceUtils.isPrimaryDevice())
                {

                    bottomLayout2.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    contactRow.setVisibility(View.VISIBLE);
                    iconSixth.setImageResource(R.drawable.itrunk_map_sel);
                    iconSeventh.setImageResource(R.drawable.itrunk_voice);
                    iconEighth.setImageResource(R.drawable.itrunk_media);
                    hintText.setTextColor(0xFF1E2F37);
                    tabPttListTxt.setTextColor(0xFFFFFFFF);
                    tabImTxt.setTextColor(0xFFFFFFFF);

                }
                else
                {
                    bottomLayout2.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.VISIBLE);
                    contactRow.setVisibility(View.VISIBLE);
                }
                callPanel.setVisibility(View.GONE);

                mapMode = true;
                flagT = false;

                if (((itrunkMapViewFragment) mapFragment).mapView != null)
                {
                    ((itrunkMapViewFragment) mapFragment).mapView.refresh();
                }
                else
                {
                    handler.postDelayed(new MapViewRefreshTask(this), 1000);
                }

                if (BMSShortDataEngine.getInstance() != null)
                {
                    BMSShortDataEngine.registerGlobalHandler(talkGroup.id, handler);
                }

                break;

            case 1: // voice page


                if (!(dcgMode || consoleMode))
                    closeImage.setVisibility(View.VISIBLE);
                else
                    closeImage.setVisibility(View.GONE);

                if (DeviceUtils.isAnyKnownDevice() || DeviceUtils.isPrimaryDevice())
                {
                    bottomLayout2.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    contactRow.setVisibility(View.VISIBLE);
                    iconSixth.setImageResource(R.drawable.itrunk_map);
                    iconSeventh.setImageResource(R.drawable.itrunk_voice_sel);
                    iconEighth.setImageResource(R.drawable.itrunk_media);
                    hintText.setTextColor(0xFFFFFFFF);
                    tabPttListTxt.setTextColor(0xFF1E2F37);
                    tabImTxt.setTextColor(0xFFFFFFFF);
                }
                else
                {
                    bottomLayout2.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    contactRow.setVisibility(View.VISIBLE);
                }
                callPanel.setVisibility(View.GONE);
                if (callerId != 0)
                {
                    ConfigData owner = MyApplication.getDataManager().getUser(callerId);
                    if (owner != null)
                    {
                        titleText.setText(owner.summary);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.text_unknown_user));
                        Logger.log(0x50, "itrunkPttActivity", "no owner for tg " + talkGroup.id);
                    }
                }
                else
                {
                    titleText.setText(talkGroup.getName());
                }
                avatarView.setImageResource(R.drawable.itrunk_back);

                if (BMSShortDataEngine.getInstance() != null)
                {
                    BMSShortDataEngine.unregisterGlobalHandler(talkGroup.id, handler);
                }

                mapMode = false;
                flagT = false;

                break;

            case 2: // message page

                if (active && !dcgMode)
                {
                    listLayout.setVisibility(View.GONE);
                    attachListContainer.setVisibility(View.GONE);
                }
                else
                {
                    listLayout.setVisibility(View.VISIBLE);
                    if (dcgMode)
                    {
                        attachListContainer.setVisibility(View.GONE);
                    }
                    else
                    {
                        attachListContainer.setVisibility(View.VISIBLE);
                    }
                }

                if (DeviceUtils.isAnyKnownDevice() || DeviceUtils.isPrimaryDevice())
                {
                    bottomLayout2.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                    contactRow.setVisibility(View.VISIBLE);
                    iconSixth.setImageResource(R.drawable.itrunk_map);
                    iconSeventh.setImageResource(R.drawable.itrunk_voice);
                    iconEighth.setImageResource(R.drawable.itrunk_media_sel);
                    hintText.setTextColor(0xFFFFFFFF);
                    tabPttListTxt.setTextColor(0xFFFFFFFF);
                    tabImTxt.setTextColor(0xFF1E2F37);

                }
                else
                {
                    closeImage.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    contactRow.setVisibility(View.GONE);
                }
                callPanel.setVisibility(View.VISIBLE);

                if (talkGroup != null)
                {
                    MyApplication.getDataManager().clearUnread(talkGroup.id);
                }

                if (imViewFragment != null)
                {
                    itrunkImViewFragment frag = (itrunkImViewFragment) imViewFragment;
                    if (frag.listAdapter != null)
                    {
                        frag.listAdapter.refresh();
                    }
                }

                iconThird.setVisibility(View.GONE);
                iconFifth.setVisibility(View.GONE);

                actionText.setVisibility(View.GONE);
                inputText.setVisibility(View.VISIBLE);
                if (callerId != 0)
                {
                    ConfigData owner = MyApplication.getDataManager().getUser(callerId);
                    if (owner != null)
                    {
                        titleText.setText(owner.summary);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.text_unknown_user));
                        Logger.log(0x50, "itrunkPttActivity", "no owner for tg " + talkGroup.id);
                    }
                }
                else
                {
                    titleText.setText(talkGroup.getName());
                }
                avatarView.setImageResource(R.drawable.itrunk_back);

                if (BMSShortDataEngine.getInstance() != null)
                {
                    BMSShortDataEngine.unregisterGlobalHandler(talkGroup.id, handler);
                }

                flagT = true;
                mapMode = false;

            break;

            default:

                mapMode = false;
                flagT = false;
                Logger.log(0x50, "itrunkPttActivity", "not invade fragment ID: " + ID);
            break;
        }
        if (DeviceUtils.isWaterproofDevice())
        {
            attachListContainer.setVisibility(View.GONE);
        }
        synchronized (itrunkPttActivity.this)
        {
            if (callMode != ID)
            {
                defaultPage = callMode;
                callMode = ID;
                viewPager.setCurrentItem(ID);
            }
        }

        /** 通话状态下切换到其他页面 */
        if (callMode != 1 && pttFsm != null)
        {
            PttId pttId = pttFsm.getId();
            if (pttId != null && pttId.caller != SettingsStore.getUserId())
            {
                try
                {
                    ConfigData owner = MyApplication.getDataManager().getUser(pttId.caller);
                    String talking = owner.summary +" " + getString(R.string.ptt_state_talking);
                    setTalkingStatus(talking);
                }
                catch (Exception e)
                {
                   Logger.logException(0x50, "itrunkPttActivity", e);
                }
            }
        }
    }
}
