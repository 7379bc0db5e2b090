/*
 * Backs a chat list by holding ChatMessageItem rows, most of them kept in message local-id order.
 * Each row's type and direction map to one of several row layouts, which getView fills with
 * avatar, name, timestamps, text and send state. The add, append, set, replace and release-items
 * methods take the adapter's monitor and then post notifyDataSetChanged through the activity's UI
 * thread, so other threads may change the list while redraws stay on the UI thread. Sender names
 * and avatars come from the application's data manager, and unknown senders are requested through
 * eventHandler. Tapping a failed row's status icon sends a resend request to that same handler.
 */
package com.bellenix.rtv.gui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.im.IMData;
import com.bellenix.rtv.data.im.IMDataCallRecord;
import com.bellenix.rtv.data.im.IMDataFile;
import com.bellenix.rtv.data.im.IMDataSysNotice;
import com.bellenix.rtv.data.im.IMDataText;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.support.videopush.i.Strings;
import com.bellenix.rtv.utils.BitmapWorkerTask;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;

import java.util.ArrayList;

public final class ChatMessageAdapter extends BaseAdapter {
    /**
     * Ordinary rows stay in ascending local-id order. The list is trimmed each time it reaches 500
     * entries.
     */
    protected ArrayList messages = new ArrayList();
    private final Object lock = new Object();

    protected Activity activity;
    private Handler handler = new Handler();
    protected int peerId;
    /**
     * Receives user lookups from getView and resend requests from ResendClickListener. It is null
     * after release.
     */
    protected Handler eventHandler;
    private boolean isOwner = false;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Row highlighted on hard-key devices. -1 means no row is selected.
     */
    protected int selectedPosition;

    /**
     * Decoded once here and handed to BitmapWorkerTask as the fallback image. It is recycled in
     * release.
     */
    protected Bitmap defaultAvatar;

    public ChatMessageAdapter(Context context, LayoutInflater inflater, int peerId, Handler eventHandler) {
        this.context = context;
        // The cast requires an Activity context, because runOnUiThread on it is how every list
        // change reaches the screen.
        this.activity = (Activity)context;
        this.inflater = inflater;
        this.peerId = peerId;
        this.eventHandler = eventHandler;
        this.selectedPosition = -1;

        this.defaultAvatar = BitmapFactory.decodeResource(
                context.getResources(),
                R.drawable.itrunk_user);

        // isOwner becomes true when the peer's channel state reports the peer itself as its active
        // index. It stays false when the data manager holds no state for the peer.
        ChannelState chState = MyApplication.getDataManager().getTg(peerId);
        if (chState != null)
            this.isOwner = chState.getActiveIndex() == peerId;
    }

    /**
     * Synchronized like the mutators, so a count read never interleaves with an insert or trim.
     */
    public final synchronized int getCount() {
        return this.messages.size();
    }

    /**
     * Copies the given rows into the adapter's own list, so later edits to msgs do not change what
     * is shown. A null list leaves the current rows in place and posts no refresh.
     */
    public final synchronized void setMessages(ArrayList msgs) {
        if (null != msgs) {
            this.messages.clear();
            this.messages.addAll(msgs);
        }
        else {
            return;
        }

        if (null != this.activity) {
            // notifyDataSetChanged has to run on the UI thread, so it is posted there instead of
            // being called from whichever thread holds the lock.
            this.activity.runOnUiThread(new NotifyRunnableA(this));
        }
    }

    /**
     * Callers invoke this only once the count is at least 500, so the else branch runs: it drops
     * the oldest rows and keeps the last 50. For example, 500 rows lose indices 0 to 449.
     */
    private synchronized void trimMessages() {
        if (50 >= getCount()) {
            this.messages = new ArrayList();
        }
        else {
            this.messages.subList(0, getCount() - 50).clear();
        }
    }

    /**
     * Inserts a row at the position its local id calls for. A null row is ignored and posts no
     * refresh.
     */
    public final synchronized  void addMessage(final ChatMessageItem msg) {
        if (null != msg) {
            // The trim runs before the insert, so right after a trim the list holds 51 rows.
            if (getCount() >= 500) {
                trimMessages();
            }

            // Rows of type -1 and -2 skip ordering and always go at the end.
            if (msg.type != -2 && msg.type != -1) {
                try {
                    if (getCount() != 0) {
                        // Fast path: an id larger than the last row's is simply appended.
                        if (msg.message.getLocalId() > ((ChatMessageItem)this.messages.get(getCount() - 1)).message.getLocalId()) {
                            this.messages.add(msg);
                        }
                        else {
                            // Insert after the last message with a smaller local id
                            int i;
                            // Walks back from the second-to-last row. With ids [3,5,9] and a new
                            // id of 7, the loop stops at i=1 (5), and the row goes in at index 2,
                            // giving [3,5,7,9]. An id smaller than every other ends the loop at -1
                            // and goes to index 0. An id equal to an existing one lands before
                            // that row.
                            for (i = getCount() - 2; i >= 0; i--) {
                                if (msg.message.getLocalId() > ((ChatMessageItem)this.messages.get(i)).message.getLocalId()) {
                                    break;
                                }
                            }
                            this.messages.add(i + 1, msg);
                        }
                    }
                    else {
                        this.messages.add(msg);
                    }
                }
                catch (final Exception ex) {
                    // A row whose message is null throws on getLocalId. The row is logged and not
                    // added, but the refresh below is still posted.
                    Logger.logException(80, "ImMsgAdapter", ex);
                }
            }
            else {
                this.messages.add(msg);
            }

            if (null != this.activity) {
                this.activity.runOnUiThread(new NotifyRunnableB(this));
            }
        }
        else {
            return;
        }
    }

    /**
     * Unlike addMessage, this always appends at the end with no ordering and accepts null. It
     * applies the same 500-row trim.
     */
    public final synchronized void appendMessage(final ChatMessageItem msg) {
        if (getCount() >= 500) {
            trimMessages();
        }

        this.messages.add(msg);

        if (null != this.activity) {
            this.activity.runOnUiThread(new NotifyRunnableC(this));
        }
    }

    /**
     * No bounds check is done here; a position outside the list throws IndexOutOfBoundsException.
     */
    public final ChatMessageItem getMessage(int pos) {
        return (ChatMessageItem)this.messages.get(pos);
    }

    /**
     * Scans from newest to oldest and returns the first row whose message local id equals topicId.
     * Null rows and rows without a message are skipped, and the method returns null when nothing
     * matches.
     */
    public final ChatMessageItem findMessageById(long topicId) {
        ChatMessageItem message = null;
        for (int i = this.messages.size() - 1; i >= 0; i--) {
            if (null != this.messages.get(i) &&
                    null != ((ChatMessageItem)this.messages.get(i)).message &&
                    topicId == ((ChatMessageItem)this.messages.get(i)).message.getLocalId()) {
                message = (ChatMessageItem)this.messages.get(i);
                break;
            }
        }

        return message;
    }

    /**
     * Puts msg in place of the newest row with the same local id and returns that index. It
     * returns -1 when nothing matches or msg is null. A refresh is posted for any non-null msg,
     * even when nothing was replaced.
     */
    public final synchronized int replaceMessage(final ChatMessageItem msg) {
        int index = -1;
        if (null != msg) {
            for (int i = this.messages.size() - 1; i >= 0; i--) {
                try {
                    // Null rows are passed over. A null message on either side throws; the error
                    // is logged and the scan goes on to older rows.
                    if (null == this.messages.get(i) ||
                            msg.message.getLocalId() != ((ChatMessageItem)this.messages.get(i)).message.getLocalId()) {
                        continue;
                    }

                    this.messages.set(i, msg);
                    index = i;
                    break;
                }
                catch (final Exception ex) {
                    Logger.logException(80, "ImMsgAdapter", ex);
                }
            }

            if (null != this.activity) {
                this.activity.runOnUiThread(new NotifyRunnableD(this));
            }
        }

        return index;
    }

    /**
     * Calls markOutgoing on every row's message data, skipping rows without a message, then
     * redraws.
     */
    public final synchronized void releaseItems() {
        for (final ChatMessageItem item : (ArrayList<ChatMessageItem>) messages) {
            if (item.message != null) {
                item.message.markOutgoing();
            }
        }
        if (null != this.activity) {
            this.activity.runOnUiThread(new NotifyRunnableE(this));
        }
    }

    @Override
    public final Object getItem(int pos) {
        return this.getMessage(pos);
    }

    @Override
    public final long getItemId(int pos) {
        // The position itself is the id, so ids shift whenever rows are inserted or trimmed.
        return pos;
    }

    @Override
    public final int getItemViewType(int pos) {
        // The row is fetched before the range test below, so an invalid pos throws here.
        final ChatMessageItem msg = getMessage(pos);
        int retValue = 0;
        if (pos >= 0 && pos < this.messages.size() && msg != null) {
            // Type 0 is text, 1 location, 2 notice and 3 call record, each split into a sent and a
            // received view type by isSelf. Any other type gives 0, which getView renders as a
            // gone placeholder.
            switch (msg.type) {
                case 0: // text
                    retValue = (msg.isSelf ? VIEWTYPE_SEND_TXT : VIEWTYPE_RECEIVE_TXT);
                    break;

                case 1: // location
                    retValue = (msg.isSelf ? VIEWTYPE_SEND_LOCATION_TXT : VIEWTYPE_RECEIVE_LOCATION_TXT);
                    break;

                case 2: // system notice
                    retValue = (msg.isSelf ? VIEWTYPE_SEND_NOTICE : VIEWTYPE_RECEIVE_NOTICE);
                    break;

                case 3: // call record
                    retValue = (msg.isSelf ? VIEWTYPE_SEND_STATUS : VIEWTYPE_RECEIVE_STATUS);
                    break;

                default:
                    break;
            }
        }

        return retValue;
    }

    @Override
    public final int getViewTypeCount() {
        // ListView needs every value from getItemViewType to lie between 0 and this count minus
        // one. The largest value returned is 10, so 11 covers 0 to 10.
        return 11;
    }

    private static final int VIEWTYPE_SEND_TXT = 1;
    private static final int VIEWTYPE_RECEIVE_TXT = 2;
    private static final int VIEWTYPE_SEND_LOCATION_TXT = 5;
    private static final int VIEWTYPE_RECEIVE_LOCATION_TXT = 6;
    private static final int VIEWTYPE_SEND_NOTICE = 7;
    private static final int VIEWTYPE_RECEIVE_NOTICE = 8;
    private static final int VIEWTYPE_SEND_STATUS = 9;
    private static final int VIEWTYPE_RECEIVE_STATUS = 10;
    private static final int VIEWTYPE_HEADER = -1;
    private static final int VIEWTYPE_HIDDEN = -2;

    /**
     * A new view and ViewHolder are created only when convertView is null. A recycled view is
     * assumed to carry a holder for the same view type, which holds because ListView recycles
     * views per type. Each part the holder has is then filled; parts the layout lacks stay null
     * and are skipped.
     */
    @Override
    public final View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        final ChatMessageItem msgItem = getMessage(pos);
        ViewHolder holder;
        // A null row, which appendMessage allows, renders as a gone empty view without a holder.
        if (msgItem == null) {
            view = new View(this.context);
            view.setVisibility(View.GONE);
            return view;
        }

        final IMData rawMsg = msgItem.message;
        // Computed once and used for the view lookup, content and styling choices below.
        final int viewType = getItemViewType(pos);

        if (view == null) {
            holder = new ViewHolder();
            // The sent call-record row reuses the received call-record layout. Sent location, sent
            // notice and type 0 rows get a gone placeholder whose holder keeps every field null,
            // so every fill step below skips them.
            switch (getItemViewType(pos)) {
                case VIEWTYPE_HEADER:
                    view = this.inflater.inflate(R.layout.layout_pttlist_header, null);
                    break;

                case VIEWTYPE_RECEIVE_TXT:
                    view = this.inflater.inflate(R.layout.adapter_received_im_txt, null);
                    break;

                case VIEWTYPE_RECEIVE_LOCATION_TXT:
                    view = this.inflater.inflate(R.layout.adapter_received_im_location, null);
                    break;


                case VIEWTYPE_RECEIVE_STATUS:
                    view = this.inflater.inflate(R.layout.adapter_received_im_dcg_record, null);
                    break;

                case VIEWTYPE_SEND_TXT:
                    view = this.inflater.inflate(R.layout.adapter_send_im_txt, null);
                    break;

                case VIEWTYPE_SEND_STATUS:
                    view = this.inflater.inflate(R.layout.adapter_received_im_dcg_record, null);
                    break;

                case VIEWTYPE_RECEIVE_NOTICE:
                    view = this.inflater.inflate(R.layout.adapter_received_im_system_notice, null);
                    break;

                case VIEWTYPE_HIDDEN:
                case VIEWTYPE_SEND_LOCATION_TXT:
                case VIEWTYPE_SEND_NOTICE:
                default:
                    view = new View(this.context);
                    view.setVisibility(View.GONE);
                    break;
            }

            // Seek for views
            switch (viewType) {
                // The received layouts, and the sent call-record row that borrows one, share the
                // same view ids, so one set of lookups serves all five. Only sent text rows have a
                // progress bar and a status icon.
                case VIEWTYPE_RECEIVE_TXT:
                case VIEWTYPE_SEND_STATUS:
                case VIEWTYPE_RECEIVE_STATUS:
                case VIEWTYPE_RECEIVE_LOCATION_TXT:
                case VIEWTYPE_RECEIVE_NOTICE:
                    holder.itemContainer = view.findViewById(R.id.itemContainer);
                    holder.head = (ImageView) view
                            .findViewById(R.id.receive_head);
                    holder.progress = null;
                    holder.name = (TextView) view.findViewById(R.id.receive_name);
                    holder.content = (TextView) view.findViewById(R.id.text_content);
                    holder.timestamp = (TextView) view.findViewById(R.id.timestamp);
                    holder.sendTimestamp = (TextView) view.findViewById(R.id.text_send_timestamp);
                    holder.owner = (TextView) view.findViewById(R.id.tg_owner);
                    holder.status = null;
                    break;

                case VIEWTYPE_SEND_TXT:
                    holder.itemContainer = view.findViewById(R.id.itemContainer);
                    holder.head = (ImageView) view
                            .findViewById(R.id.send_head);
                    holder.progress = (ProgressBar) view
                            .findViewById(R.id.pb_sending);
                    holder.name = null;
                    holder.content = (TextView) view.findViewById(R.id.text_content);
                    holder.timestamp = (TextView) view.findViewById(R.id.timestamp);
                    holder.sendTimestamp = null;
                    holder.owner = (TextView) view.findViewById(R.id.tg_owner);
                    holder.status = (ImageView) view.findViewById(R.id.msg_status);
                    break;

                case VIEWTYPE_SEND_LOCATION_TXT:
                case VIEWTYPE_SEND_NOTICE:
                default:
                    break;
            }

            // Keeping the holder in the tag lets a recycled view skip these findViewById calls.
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        if (holder.timestamp != null) {
            // Sent rows show when the message was sent and received rows when it arrived. Received
            // rows also show the send time in sendTimestamp.
            if (msgItem.isSelf) {
                holder.timestamp.setText(DeviceUtils
                        .formatRelativeDateTime(rawMsg.getSendTimestamp()));
            }
            else {
                holder.timestamp.setText(DeviceUtils
                        .formatRelativeDateTime(rawMsg.getRecvTimestamp()));
            }
        }

        if (holder.sendTimestamp != null) {
            if (!msgItem.isSelf) {
                holder.sendTimestamp
                        .setText(DeviceUtils.formatRelativeDateTime(rawMsg
                                .getSendTimestamp()));
            }
        }

        // Sending in progress?
        if (holder.progress != null) {
            // Status 1 shows the sending spinner. Status 3, checked further down, shows the failed
            // icon.
            if (msgItem.status == 1) {
                holder.progress.setVisibility(View.VISIBLE);
            }
            else {
                holder.progress.setVisibility(View.GONE);
            }
        }

        // Set head
        if (holder.head != null) {
            // The message subtype serves as the sender's user id for both the avatar and the name.
            final int uid = msgItem.message.getSubtype();

            // For a nonzero user the data manager has not loaded, a lookup is requested through
            // eventHandler and the default drawable is shown for now. User 0 is never requested.
            if (uid != 0) {
                final ConfigData cfg = MyApplication.getDataManager().getUser(uid);
                if (cfg == null) {
                    MyApplication.getDataManager().requestUser(uid, eventHandler, (byte) 3);
                    holder.head.setImageResource(R.drawable.itrunk_user);
                }
                else {
                    // Loads the user's picture file into the view, keyed by the user id, with
                    // defaultAvatar as the fallback.
                    BitmapWorkerTask.loadInto(
                            cfg.id,
                            defaultAvatar,
                            holder.head,
                            cfg.getPicFile());
                }
            }
            else {
                final ConfigData cfg = MyApplication.getDataManager().getUser(uid);
                if (cfg == null) {
                    holder.head.setImageResource(R.drawable.itrunk_user);
                }
                else {
                    BitmapWorkerTask.loadInto(
                            cfg.id,
                            defaultAvatar,
                            holder.head,
                            cfg.getPicFile());
                }
            }
        }

        // Set name
        if (holder.name != null) {
            if (viewType == VIEWTYPE_RECEIVE_NOTICE) {
                // Notice rows are labelled as system notices rather than by sender.
                holder.name.setText(this.context.getString(R.string.event_notice_sys_notice));
            }
            else {
                // An unknown sender shows a placeholder label; a known one shows the user's
                // summary text.
                final int uid = msgItem.message.getSubtype();
                final ConfigData cfg = MyApplication.getDataManager().getUser(uid);
                if (cfg == null) {
                    holder.name.setText(this.context.getString(R.string.text_unknown_user));
                }
                else {
                    String s = cfg.summary;
                    holder.name.setText(s);
                }
            }
        }

        // Set content
        switch (viewType) {
            case VIEWTYPE_RECEIVE_LOCATION_TXT:
                if (holder.content != null) {
                    if (rawMsg != null &&
                            rawMsg instanceof IMDataFile) {
                        final IMDataFile msgFile = (IMDataFile)rawMsg;
                        final int count = msgFile.getFrameCount();
                        if (count > 0) {
                            // Uses the text of the last frame, followed by a newline, the
                            // description label and the trimmed share-info text. A message with no
                            // frames clears the content.
                            String txtContent = msgFile.getText(count - 1);

                            String description = "";
                            if (null != msgFile.frames &&
                                    null != msgFile.frames.shareInfo &&
                                    null != msgFile.frames.shareInfo.value) {
                                // new String(byte[]) decodes the share info with the platform
                                // default charset.
                                description = new String(msgFile.frames.shareInfo.value);
                            }

                            txtContent = Strings.concat(txtContent.trim(), "\n",
                                    this.context.getString(R.string.text_description), description.trim());

                            holder.content.setText(txtContent);
                        }
                        else {
                            holder.content.setText("");
                        }
                    }
                }
                break;

            case VIEWTYPE_RECEIVE_NOTICE:
                if (holder.content != null) {
                    if (rawMsg != null &&
                            rawMsg instanceof IMDataSysNotice) {
                        IMDataSysNotice msgTxt = (IMDataSysNotice) rawMsg;
                        String txtContent = "";
                        // Lines are joined with a newline between them and none after the last
                        // one: ["a","b"] shows "a\nb". A null line list shows an empty text.
                        ArrayList<String> lines = msgTxt.lines;
                        if (lines != null) {
                            int count = lines.size();
                            for (int i = 0; i < count; i++) {
                                String ln = lines.get(i);
                                if (i == count - 1) {
                                    txtContent = Strings.concat(txtContent, ln);
                                } else {
                                    txtContent = Strings.concat(txtContent, ln, "\n");
                                }
                            }
                        }

                        holder.content.setText(txtContent);
                    }
                }
                break;

            case VIEWTYPE_RECEIVE_STATUS:
            case VIEWTYPE_SEND_STATUS:
                if (holder.content != null) {
                    if (rawMsg != null &&
                            rawMsg instanceof IMDataCallRecord) {
                        final IMDataCallRecord msgTxt = (IMDataCallRecord) rawMsg;
                        // Call-record rows show the record's text in both directions.
                        holder.content.setText(msgTxt.text);
                    }
                }
                break;

            case VIEWTYPE_RECEIVE_TXT:
            case VIEWTYPE_SEND_TXT:
                if (holder.content != null) {
                    if (rawMsg != null &&
                            rawMsg instanceof IMDataText) {
                        final IMDataText msgTxt = (IMDataText)rawMsg;
                        holder.content.setText(msgTxt.getText());

                        if (holder.content.getWidth() <= DeviceUtils.dpToPx(activity, 100)) {
                            holder.content.setGravity(Gravity.END);
                        }
                        else {
                            holder.content.setGravity(Gravity.START);
                        }

                        holder.content.setGravity(Gravity.START);
                    }
                    else {
                        // A text-type row carrying data of another kind is logged and its content
                        // left as it was.
                        Logger.log(80, "ImMsgAdapter", "not txt msg is requested to show txt: " + rawMsg.toString());
                    }

                }
                break;

            case VIEWTYPE_SEND_NOTICE:
            case VIEWTYPE_SEND_LOCATION_TXT:
            default:
                break;
        }

        // If waterproof, more styles
        if (DeviceUtils.isWaterproofDevice()) {
            if (holder.head != null) {
                RelativeLayout.LayoutParams aviParams = (RelativeLayout.LayoutParams)holder.head.getLayoutParams();
                aviParams.width = 50;
                aviParams.height = 50;
                holder.head.setLayoutParams(aviParams);
            }
            if (holder.name != null)
                holder.name.setTextSize(17);
            if (holder.timestamp != null)
                holder.timestamp.setTextSize(17);
            if (holder.content != null)
                holder.content.setTextSize(25);

            switch (viewType) {
                case VIEWTYPE_RECEIVE_TXT:
                case VIEWTYPE_SEND_TXT:
                    // Append the channel name to the sender name
                    if (DeviceUtils.isWaterproofDevice()) {
                        // When the message's target channel has the geo flag, the name becomes the
                        // user's summary followed by the channel name in parentheses, for example
                        // "Unit 4 (North)".
                        int peerId = rawMsg.resolveTargetId();
                        if (MyApplication.hasGeoFlag(peerId)) {
                            ChannelState cs = MyApplication.getDataManager().getTg(peerId);
                            int uid = msgItem.message.getSubtype();
                            final ConfigData cfg = MyApplication.getDataManager().getUser(uid);
                            if (cs != null && cfg != null && holder.name != null) {
                                String s = String.format("%s (%s)", cfg.summary, cs.getName());
                                holder.name.setText(s);
                            }
                        }
                    }

                    // These casts require the timestamp to sit in a RelativeLayout and the content
                    // in a LinearLayout. Passing -1 is RelativeLayout.TRUE, which turns the
                    // alignment rule on.
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)holder.timestamp.getLayoutParams();
                    p.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                    p.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                    p.addRule(RelativeLayout.ALIGN_TOP, R.id.receive_head);

                    p.rightMargin = 0;
                    holder.timestamp.setLayoutParams(p);

                    if (holder.name != null) {
                        // Moves the name below the timestamp and clears its left-of and left-edge
                        // rules so it is no longer anchored beside it.
                        p = (RelativeLayout.LayoutParams)holder.name.getLayoutParams();
                        p.addRule(RelativeLayout.BELOW, R.id.timestamp);
                        p.removeRule(RelativeLayout.LEFT_OF);
                        p.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);

                        holder.name.setLayoutParams(p);
                    }

                    LinearLayout.LayoutParams l = (LinearLayout.LayoutParams)holder.content.getLayoutParams();
                    l.rightMargin = 25;
                    holder.content.setLayoutParams(l);
                    break;

                case VIEWTYPE_SEND_STATUS:
                case VIEWTYPE_SEND_LOCATION_TXT:
                case VIEWTYPE_RECEIVE_STATUS:
                case VIEWTYPE_RECEIVE_LOCATION_TXT:
                case VIEWTYPE_RECEIVE_NOTICE:
                case VIEWTYPE_SEND_NOTICE:
                case VIEWTYPE_HEADER:
                case VIEWTYPE_HIDDEN:
                default:
                    break;
            }
        }

        // Failed status icon
        if (holder.status != null) {
            if (msgItem.status == 3) {
                holder.status.setVisibility(View.VISIBLE);
            }
            else {
                holder.status.setVisibility(View.GONE);
            }
            // A fresh listener is bound on every call, so after recycling the click resends the
            // message this view now shows.
            holder.status.setOnClickListener(new ResendClickListener(this, rawMsg));
        }

        // Only hard-key devices show selection. The row at selectedPosition turns grey and every
        // other row goes transparent, which also resets recycled views.
        if (DeviceUtils.isHardKeyDevice() && holder != null && holder.itemContainer != null) {
            if (this.selectedPosition == pos)
                holder.itemContainer.setBackgroundColor(Color.GRAY);
            else
                holder.itemContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }

    /**
     * Redraws every row so both the old and the new selection change background. Passing -1 clears
     * the selection.
     */
    public final void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
        this.notifyDataSetChanged();
    }

    /**
     * Must be the last call on the adapter. It recycles the default avatar and nulls messages,
     * activity and eventHandler, so later list calls cannot run and resend clicks do nothing.
     */
    public final void release() {
        if (null != this.defaultAvatar && !this.defaultAvatar.isRecycled()) {
            this.defaultAvatar.recycle();
            this.defaultAvatar = null;
        }

        if (this.messages != null) {
            this.messages.clear();
            this.messages = null;
        }

        this.activity = null;
        this.handler = null;
        this.eventHandler = null;
        this.inflater = null;
        this.context = null;
    }

    // views of one message row; unused ones stay null
    static final class ViewHolder {
        View itemContainer;
        ImageView head;
        ProgressBar progress;
        TextView name;
        TextView content;
        TextView timestamp;
        TextView sendTimestamp;
        TextView owner;
        ImageView status;
    }
}
