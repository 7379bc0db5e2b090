/*
 * Runs a dedicated looper thread for database work and gives other threads a way to reach it. run
 * registers the thread with the application and binds a DataDbHandler named from the thread id and
 * the stored MCC and MNC. It then blocks in the loop, and after the loop ends it unbinds the
 * handler and unregisters. sendRequest and getCallback go through the handler's dao, so they only
 * act fully once a handler with a dao is bound. describeMessage turns the DB_* message codes into
 * readable labels for logs.
 */
package com.bellenix.rtv.data.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.MessageThread;

public final class DataDbThread extends MessageThread {
    public static int STATUS_IDLE = 0;
    public static int STATUS_BUSY = 1;
    /**
     * Passed to the handler and to buildThreadName; a value of zero yields an empty name.
     */
    private int threadId = 0;

    public DataDbThread(int i) {
        this.threadId = i;
    }

    /**
     * Asks for a database to be opened for source what, named from what, arg1 and arg2; for
     * example 5, 460 and 1 give "dbfor-5-460-1". When the handler or its dao is not available, it
     * passes a DB_OPEN message carrying what and the name to dispatchMessage and returns false.
     * Otherwise it calls openDb on the dao directly, on the caller's thread, and returns true.
     */
    public final boolean sendRequest(int what, int arg1, int arg2) {
        boolean z = true;
        if (this.handler == null || ((DataDbHandler) this.handler).dao == null) {
            Handler handler2 = this.handler;
            String threadName = buildThreadName(what, arg1, arg2);
            dispatchMessage(Message.obtain(handler2, 285212674, what, 0, threadName));
            z = false;
        } else {
            ((DataDbHandler) this.handler).dao.openDb(what, buildThreadName(what, arg1, arg2));
        }
        return z;
    }

    /**
     * Message.obtain accepts a null handler, so this builds the close message even when no handler
     * is bound.
     */
    public final void requestClose() {
        super.finish(Message.obtain(this.handler, 285212676));
    }

    /**
     * Returns null while the handler field is null; otherwise returns the handler's dao, which can
     * itself be null.
     */
    public final DBDao getCallback() {
        return this.handler != null ? ((DataDbHandler) this.handler).dao : null;
    }

    /**
     * Maps a database message code to its label for logging. The 0x10000 bit marks a server
     * response: it is cleared before matching and " | SERVER_RSP" is appended, so the DB_CLOSE
     * code with that bit set gives "DB_CLOSE | SERVER_RSP". The nested switches act as one lookup
     * split into groups. A code that matches none prints as "unknonw" plus its hex value, without
     * the suffix.
     */
    public static String describeMessage(int msgId) {
        String str;
        // XOR here only clears the bit, because this branch runs only when the bit is set.
        if ((msgId & 0x10000) > 0) {
            str = " | SERVER_RSP";
            msgId ^= 0x10000;
        } else {
            str = "";
        }
        switch (msgId) {
            case 285212674:
                StringBuilder sb = new StringBuilder();
                sb.append("DB_OPEN");
                sb.append(str);
                return sb.toString();
            case 285212676:
                StringBuilder sb2 = new StringBuilder();
                sb2.append("DB_CLOSE");
                sb2.append(str);
                return sb2.toString();
            case 285212692:
                StringBuilder sb3 = new StringBuilder();
                sb3.append("DB_JOIN_TG");
                sb3.append(str);
                return sb3.toString();
            case 285212708:
                StringBuilder sb4 = new StringBuilder();
                sb4.append("DB_GET_NEWEST_PTT_LIST");
                sb4.append(str);
                return sb4.toString();
            case 285212732:
                StringBuilder sb5 = new StringBuilder();
                sb5.append("DB_GET_NEWEST_IM_LIST");
                sb5.append(str);
                return sb5.toString();
            case 285212733:
                StringBuilder sb6 = new StringBuilder();
                sb6.append("DB_UPDATE_IM");
                sb6.append(str);
                return sb6.toString();
            // Codes not matched above fall through to the next switch, and each inner switch
            // covers another group of DB_* codes.
            default:
                switch (msgId) {
                    case 285212714:
                        StringBuilder sb7 = new StringBuilder();
                        sb7.append("DB_GET_RC_TG_LIST");
                        sb7.append(str);
                        return sb7.toString();
                    case 285212715:
                        StringBuilder sb8 = new StringBuilder();
                        sb8.append("DB_GET_RC_PF_LIST");
                        sb8.append(str);
                        return sb8.toString();
                    case 285212716:
                        StringBuilder sb9 = new StringBuilder();
                        sb9.append("DB_GET_UNSEND_GPS");
                        sb9.append(str);
                        return sb9.toString();
                    case 285212717:
                        StringBuilder sb10 = new StringBuilder();
                        sb10.append("DB_UPDATE_UNSEND_GPS");
                        sb10.append(str);
                        return sb10.toString();
                    case 285212718:
                        StringBuilder sb11 = new StringBuilder();
                        sb11.append("DB_ADD_UNSEND_GPS");
                        sb11.append(str);
                        return sb11.toString();
                    case 285212722:
                        StringBuilder sb33 = new StringBuilder();
                        sb33.append("DB_ADD_EVENT");
                        sb33.append(str);
                        return sb33.toString();
                    case 285212723:
                        StringBuilder sb34 = new StringBuilder();
                        sb34.append("DB_UPDATE_EVENT");
                        sb34.append(str);
                        return sb34.toString();
                    case 285212724:
                        StringBuilder sb35 = new StringBuilder();
                        sb35.append("DB_DEL_EVENT");
                        sb35.append(str);
                        return sb35.toString();
                    default:
                        switch (msgId) {
                            case 285212684:
                                StringBuilder sb12 = new StringBuilder();
                                sb12.append("DB_CREATE_TG");
                                sb12.append(str);
                                return sb12.toString();
                            case 285212685:
                                StringBuilder sb13 = new StringBuilder();
                                sb13.append("DB_UPDATE_TG_STATE");
                                sb13.append(str);
                                return sb13.toString();
                            case 285212686:
                                StringBuilder sb14 = new StringBuilder();
                                sb14.append("DB_GET_TG");
                                sb14.append(str);
                                return sb14.toString();
                            case 285212688:
                                StringBuilder sb15 = new StringBuilder();
                                sb15.append("DB_GET_TG_LIST");
                                sb15.append(str);
                                return sb15.toString();
                            case 285212690:
                                StringBuilder sb16 = new StringBuilder();
                                sb16.append("DB_UPDATE_TG");
                                sb16.append(str);
                                return sb16.toString();
                            default:
                                switch (msgId) {
                                    case 285212694:
                                        StringBuilder sb17 = new StringBuilder();
                                        sb17.append("DB_QUIT_TG");
                                        sb17.append(str);
                                        return sb17.toString();
                                    case 285212696:
                                        StringBuilder sb18 = new StringBuilder();
                                        sb18.append("DB_GET_ATTACH_LIST");
                                        sb18.append(str);
                                        return sb18.toString();
                                    case 285212698:
                                        StringBuilder sb19 = new StringBuilder();
                                        sb19.append("DB_SAVE_PTT");
                                        sb19.append(str);
                                        return sb19.toString();
                                    case 285212700:
                                        StringBuilder sb20 = new StringBuilder();
                                        sb20.append("DB_DEL_PTT");
                                        sb20.append(str);
                                        return sb20.toString();
                                    case 285212702:
                                        StringBuilder sb21 = new StringBuilder();
                                        sb21.append("DB_CLEAN_PTT");
                                        sb21.append(str);
                                        return sb21.toString();
                                    case 285212704:
                                        StringBuilder sb22 = new StringBuilder();
                                        sb22.append("DB_GET_PTT");
                                        sb22.append(str);
                                        return sb22.toString();
                                    case 285212706:
                                        StringBuilder sb23 = new StringBuilder();
                                        sb23.append("DB_GET_PTT_LIST");
                                        sb23.append(str);
                                        return sb23.toString();
                                    default:
                                        switch (msgId) {
                                            case 285212678:
                                                StringBuilder sb24 = new StringBuilder();
                                                sb24.append("DB_GET_PROFILE");
                                                sb24.append(str);
                                                return sb24.toString();
                                            case 285212679:
                                                StringBuilder sb25 = new StringBuilder();
                                                sb25.append("DB_UPDATE_PROFILE_STATE");
                                                sb25.append(str);
                                                return sb25.toString();
                                            case 285212680:
                                                StringBuilder sb26 = new StringBuilder();
                                                sb26.append("DB_UPDATE_PROFILE");
                                                sb26.append(str);
                                                return sb26.toString();
                                            case 285212681:
                                                StringBuilder sb27 = new StringBuilder();
                                                sb27.append("DB_DEL_PROFILE");
                                                sb27.append(str);
                                                return sb27.toString();
                                            case 285212682:
                                                StringBuilder sb28 = new StringBuilder();
                                                sb28.append("DB_GET_PROFILE_LIST");
                                                sb28.append(str);
                                                return sb28.toString();
                                            default:
                                                switch (msgId) {
                                                    case 285212709:
                                                        StringBuilder sb29 = new StringBuilder();
                                                        sb29.append("DB_UPDATE_TG_FACTOR");
                                                        sb29.append(str);
                                                        return sb29.toString();
                                                    case 285212710:
                                                        StringBuilder sb30 = new StringBuilder();
                                                        sb30.append("DB_ADD_TG_FACTOR");
                                                        sb30.append(str);
                                                        return sb30.toString();
                                                    default:
                                                        switch (msgId) {
                                                            case 285212712:
                                                                StringBuilder sb31 = new StringBuilder();
                                                                sb31.append("DB_GET_PROFILES");
                                                                sb31.append(str);
                                                                return sb31.toString();
                                                            case 285212713:
                                                                StringBuilder sb32 = new StringBuilder();
                                                                sb32.append("DB_SYNC_RC_LIST");
                                                                sb32.append(str);
                                                                return sb32.toString();
                                                            // Uses the default locale and drops the SERVER_RSP
                                                            // suffix. The printed value has the response bit
                                                            // already stripped.
                                                            default:
                                                                Object[] objArr = new Object[1];
                                                                objArr[0] = Integer.valueOf(msgId);
                                                                return String.format("unknonw 0x%x", objArr);
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }
    }

    @Override
    public final void run() {
        // The tag set here prefixes this thread's start and end log lines.
        this.tag = "DataDBManager";
        Logger.log(this.tag, getName() + " thread start.");
        MyApplication.getInstance();
        MyApplication.registerThread(this);
        // The looper is prepared before the handler is built, so a handler created on this thread
        // can attach to it. Looper.loop then blocks until the looper quits.
        Looper.prepare();
        // The handler's name comes from the thread id plus the stored MCC and MNC; for example, id
        // 2 with 460 and 1 gives "dbfor-2-460-1".
        bindHandler(new DataDbHandler(this.threadId, buildThreadName(this.threadId, SettingsStore.getMcc(), SettingsStore.getMnc())));
        Looper.loop();
        // Reached only after the loop returns. Unbinding and unregistering here undo the setup in
        // reverse order.
        bindHandler(null);
        MyApplication.getInstance();
        MyApplication.unregisterThread(this);
        Logger.log(this.tag, getName() + " thread end.");
    }

    /**
     * Builds "dbfor-source-mcc-mnc"; a source of zero returns an empty string instead.
     */
    private static String buildThreadName(int source, int mcc, int mnc) {
        String str = "";
        if (source == 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("dbfor-");
        sb.append(source);
        sb.append("-");
        sb.append(mcc);
        sb.append("-");
        sb.append(mnc);
        return sb.toString();
    }
}
