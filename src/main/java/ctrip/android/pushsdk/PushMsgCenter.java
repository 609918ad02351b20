/*
 * Receives push messages as a broadcast receiver, drops ones already seen, and forwards the rest
 * to the host app as a broadcast limited to this package. Seen messages are kept in a static
 * in-memory set and mirrored to a tab-separated text file in the push folder, so duplicates are
 * detected across process restarts. On class load the file is read, entries older than three days
 * are dropped and the file is rewritten. Each new message is then appended as one line, and the
 * whole file is rewritten when trimming removes entries or an append fails. All cache methods are
 * static synchronized on the class, so access to the shared set and file is serialized.
 */
package ctrip.android.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * PushSdk的消息接收统一入口，收到消息后向宿主发送一个广播。
 * 为防止重复收到同一条消息，需要保存一段时间内的所有消息，来过滤新的重复消息。
 */
public class PushMsgCenter extends BroadcastReceiver
{
    /**
     * Size above which adding a message first tries to drop expired entries.
     */
    private static final int RECEIVED_MSG_MAX_COUNT = 100;
    /**
     * Three days in milliseconds, 259,200,000, which fits in an int; entries older than this are
     * dropped.
     */
    private static final int RECEIVED_MSG_EXPIRED_TIME = 3 * 24 * 3600 * 1000;
    private static final int RECEIVED_MSG_EXPIRED_TIME2 = 24 * 3600 * 1000;

    /**
     * 记录已收到的过去一段时间的有效消息，以过滤重复接收的消息。
     */
    private static HashSet<MsgCache> receivedMsgCache = new HashSet<>();

    /**
     * Resolved once, when the class initializes, from the push folder path.
     */
    private static final String RECEIVED_CACHE_FILE = PushConfig.getPushFolder() + "/RECEIVED_CACHE_V1.txt";

    /**
     * One seen message: its mid, its receipt time in epoch milliseconds, and the body with line
     * breaks and tabs replaced by spaces.
     */
    private static class MsgCache
    {
        String id;
        long time;
        String content;
    }

    /**
     * Deletes the cache file and empties the set; used when the file cannot be created on load, so
     * the process starts with no record of seen messages.
     */
    private static synchronized void clearReceivedMsgCache()
    {
        PushLog.d("MsgCenter", "清空cache文件和内存列表");
        File file = new File(RECEIVED_CACHE_FILE);
        file.delete();
        receivedMsgCache.clear();
    }

    /**
     * Runs once when the class is first used: loads seen ids, drops those past three days, then
     * rewrites the file so it holds only the kept entries. These steps catch and log their own I/O
     * errors, so receiving still works with an empty or partial cache.
     */
    static
    {
        loadReceivedMsgListFromFile();
        removeExpiredMsg();
        updateReceivedMsgListToFile();
    }

    /**
     * Renders the exception's stack trace into a string for logging; the bytes are decoded with
     * the platform default charset.
     */
    private static String getStackTrace(Exception ex)
    {
        PushLog.d("MsgCenter", "异常信息！" + ex);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(stream, true);
        ex.printStackTrace(writer);
        writer.flush();
        return new String(stream.toByteArray());
    }

    /**
     * Fills the set from the cache file, creating an empty file when none exists. It only adds
     * entries, so anything already in memory stays; the static initializer calls it before
     * anything else is cached.
     */
    private static synchronized void loadReceivedMsgListFromFile()
    {
        PushLog.d("MsgCenter", "从文件中读取已收消息列表");

        File file = new File(RECEIVED_CACHE_FILE);
        if (!file.exists())
        {
            try
            {
                if (!file.createNewFile())
                {
                    PushLog.d("MsgCenter", "读取cache文件：创建接收列表文件失败。");
                    clearReceivedMsgCache();
                    return;
                }
            }
            catch (IOException e)
            {
                PushLog.d("MsgCenter", "读取cache文件：创建接收列表文件失败。" + getStackTrace(e));
                clearReceivedMsgCache();
                return;
            }
        }

        BufferedReader reader = null;
        try
        {
            // Read as UTF-8 to match how both writers encode the file.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String lineBuffer = "";
            while ((lineBuffer = reader.readLine()) != null)
            {
                try
                {
                    String[] values = lineBuffer.split("\\t", -1);
                    MsgCache msg = new MsgCache();
                    // Each line is id, tab, epoch millis, tab, formatted date, tab, content. Index
                    // 2 is the readable date and is skipped; index 3 is the content, empty for an
                    // empty body. A line with fewer than four fields throws and is only logged, so
                    // one bad line never stops the load.
                    msg.id = values[0];
                    msg.time = Long.parseLong(values[1]);
                    msg.content = values[3];
                    receivedMsgCache.add(msg);
                }
                catch (Exception ex)
                {
                    PushLog.d("MsgCenter", "cache行解析错误！" + lineBuffer);
                    PushLog.d("MsgCenter", getStackTrace(ex));
                }
            }
        }
        catch (Exception e)
        {
            PushLog.d("MsgCenter", "读取消息cache列表文件失败。" + getStackTrace(e));
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrites the whole file from the in-memory set, trying up to three times. Each attempt
     * deletes and recreates the file, then writes every entry in the tab-separated layout the
     * loader expects. A failed create or write marks the attempt failed, and the next attempt
     * starts over from an empty file. After three failures the file may be partial or missing
     * while the set is unchanged.
     */
    private static synchronized void updateReceivedMsgListToFile()
    {
        PushLog.d("MsgCenter", "更新已收消息列表到文件");

        File file = new File(RECEIVED_CACHE_FILE);

        for (int i = 0; i < 3; i++)
        {
            boolean success = true;// 为true时，退出循环。

            PushLog.d("MsgCenter", "尝试写入文件：第" + (i + 1) + "次");

            try
            {
                file.delete();
                file.createNewFile();
            }
            catch (IOException e)
            {
                PushLog.d("MsgCenter", "写入cache文件：创建接收列表文件失败。" + getStackTrace(e));
                success = false;
                continue;
            }

            BufferedWriter writer = null;
            try
            {
                // Append mode has no effect on content here, since the file was just recreated
                // empty.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
                for (MsgCache msg : receivedMsgCache)
                {
                    writer.write(msg.id);
                    writer.write('\t');
                    writer.write(Long.toString(msg.time));
                    writer.write('\t');
                    Date date = new Date(msg.time);
                    // The readable date column is only for people; the loader skips it, so the
                    // locale changes only how it looks.
                    writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date));
                    writer.write('\t');
                    writer.write(msg.content);
                    writer.newLine();
                    writer.flush();
                }
            }
            catch (Exception e)
            {
                PushLog.d("MsgCenter", "写入消息cache列表文件失败。" + getStackTrace(e));
                success = false;
            }
            finally
            {
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            if (success)
                break;
        }
    }

    /**
     * Drops entries whose receipt time is more than three days before now and reports whether any
     * were dropped, so callers rewrite the file only when it changed. Example: an entry received
     * four days ago has a diff of 345,600,000 ms, above 259,200,000, and is removed. An entry
     * exactly three days old is kept because the test is strictly greater. An entry with a future
     * time gives a negative diff and stays.
     */
    private static synchronized boolean removeExpiredMsg()
    {
        PushLog.d("MsgCenter", "清除过期消息");

        Iterator<MsgCache> iter = receivedMsgCache.iterator();
        boolean flag = false;

        long now = System.currentTimeMillis();
        while (iter.hasNext())
        {
            MsgCache msg = iter.next();
            long diff = now - msg.time;
            if (diff > RECEIVED_MSG_EXPIRED_TIME)
            {
                iter.remove();
                flag = true;
            }
        }

        if (!flag)
            PushLog.d("MsgCenter", "竟然一条都删不掉，泪流满面");

        return flag;
    }

    /**
     * Records a message as seen, first in memory and then as one line appended to the file.
     */
    private static synchronized void appendReceivedMsgList(String id, String msg)
    {
        // A message without an id is never found in the cache, and a null id cannot be written.
        if (id == null || msg == null)
            return;

        long now = System.currentTimeMillis();

        MsgCache newMsg = new MsgCache();
        newMsg.id = id;
        // Carriage returns, newlines and tabs become spaces so the record stays on one line with
        // exactly four tab-separated fields; for example "a\tb\nc" is stored as "a b c".
        newMsg.content = msg.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
        newMsg.time = now;

        // Trimming is tried only once the set holds more than 100 entries, and only expired
        // entries go; if none are old enough, the set keeps growing. The rewrite happens before
        // the new entry is added, and the append below then adds that entry to the fresh file.
        if (receivedMsgCache.size() > RECEIVED_MSG_MAX_COUNT)
            if (removeExpiredMsg())
                updateReceivedMsgListToFile();

        receivedMsgCache.add(newMsg);

        PushLog.d("MsgCenter", "追加到文件。");

        File file = new File(RECEIVED_CACHE_FILE);
        BufferedWriter writer = null;
        try
        {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
            writer.write(newMsg.id);
            writer.write('\t');
            writer.write(Long.toString(newMsg.time));
            writer.write('\t');
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(newMsg.time)));
            writer.write('\t');
            writer.write(newMsg.content);
            writer.newLine();
            writer.flush();
        }
        catch (Exception e)
        {
            PushLog.d("MsgCenter", "追加消息cache列表文件失败。" + getStackTrace(e));
            // The set already holds the new entry, so rewriting the whole file from it still
            // records the message.
            updateReceivedMsgListToFile();
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports whether an id was seen before. Matching is by id alone, and msg is only checked for
     * null, so a message with a null id or body is never treated as a duplicate.
     */
    private static synchronized boolean findMsgInCache(String id, String msg)
    {
        if (id == null || msg == null)
            return false;

        Iterator<MsgCache> iter = receivedMsgCache.iterator();
        while (iter.hasNext())
        {
            if (id.equals(iter.next().id))
            {
                PushLog.d("MsgCenter", "CACHE中找到id：" + id);
                return true;
            }
        }

        return false;
    }


    public static final String PUSH_INTENT_RECEIVE_MESSAGE = "ctrip.android.pushsdk.RECEIVE_MESSAGE";


    /**
     * Extra keys read from the incoming intent. PARAM_PUSH_MSG_TYPE is not read here, but it still
     * reaches the host because all extras are copied into the outgoing broadcast.
     */
    public static final String PARAM_PUSH_MSG_ACID = "PARAM_PUSH_MSG_ACID";
    public static final String PARAM_PUSH_MSG_MID = "PARAM_PUSH_MSG_MID";
    public static final String PARAM_PUSH_MSG_EXPIRED = "PARAM_PUSH_MSG_EXPIRED";
    public static final String PARAM_PUSH_MSG_TITLE = "PARAM_PUSH_MSG_TITLE";
    public static final String PARAM_PUSH_MSG_BODY = "PARAM_PUSH_MSG_BODY";
    public static final String PARAM_PUSH_MSG_EXT = "PARAM_PUSH_MSG_EXT";
    public static final String PARAM_PUSH_MSG_TYPE = "PARAM_PUSH_MSG_TYPE";


    /**
     * 接收来自消息中心的消息。
     * 接收到的消息，首先需要判断是否重复，然后缓存，最后向宿主APP发送一个广播，包含所有消息字段。
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        PushLog.d("MsgCenter", "消息中心收到消息");

        if (intent != null)
        {
            // 解析消息数据。
            String acid = intent.getStringExtra(PARAM_PUSH_MSG_ACID);
            String mid = intent.getStringExtra(PARAM_PUSH_MSG_MID);
            String expired = intent.getStringExtra(PARAM_PUSH_MSG_EXPIRED);
            String title = intent.getStringExtra(PARAM_PUSH_MSG_TITLE);
            String body = intent.getStringExtra(PARAM_PUSH_MSG_BODY);
            String ext = intent.getStringExtra(PARAM_PUSH_MSG_EXT);
            String msgAppId = "";

            try
            {
                // The app id is the acid text before the first underscore; for example "12_345"
                // gives "12". With no underscore, a leading underscore, or a null acid (the
                // NullPointerException lands in the catch), the main app's id is used.
                int index = acid.indexOf("_");
                if (index > 0)
                    msgAppId = acid.substring(0, index);
                else
                    msgAppId = PushConfig.CTRIP_APP_ID;
            }
            catch (Exception ex)
            {
                PushLog.d("MsgCenter", "未能从acid中解析出appId:" + acid);
                msgAppId = PushConfig.CTRIP_APP_ID;
            }

            PushLog.d("MsgCenter", "消息acid：" + acid);
            PushLog.d("MsgCenter", "消息appId：" + msgAppId);
            PushLog.d("MsgCenter", "消息mid：" + mid);
            PushLog.d("MsgCenter", "消息expired：" + expired);
            PushLog.d("MsgCenter", "消息title：" + title);
            PushLog.d("MsgCenter", "消息body：" + body);
            PushLog.d("MsgCenter", "消息ext：" + ext);

            // The expired value must be in yyyy-MM-dd HH:mm:ss and is read in the default locale
            // and time zone. A missing or malformed value leaves dateExpired null, which counts as
            // expired below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateExpired = null;
            try
            {
                dateExpired = sdf.parse(expired);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Collects every field for the tracking event sent at the end, which fires for
            // duplicates and new messages alike.
            HashMap<String, String> tracePairs = new HashMap<>();
            tracePairs.put("acid", acid);
            tracePairs.put("msgAppId", msgAppId);
            tracePairs.put("mid", mid);
            tracePairs.put("expired", expired);
            tracePairs.put("title", title);
            tracePairs.put("body", body);
            tracePairs.put("ext", ext);

            // 过滤已收到的消息。
            if (!findMsgInCache(mid, body))
            {
                PushLog.d("MsgCenter", "新消息：ID=" + mid + ",MSG=" + body);

                tracePairs.put("inCache", "1");

                // 缓存新收的消息。
                appendReceivedMsgList(mid, body);

                // 如果消息已过期或过期时间无法解析，也忽略。
                if (dateExpired == null || dateExpired.getTime() < System.currentTimeMillis())
                {
                    // The message was cached before this check, so an expired copy still blocks
                    // later copies with the same id.
                    PushLog.d("MsgCenter", "过期消息：expired=" + expired);
                }
                else // 此消息有效，向宿主发送广播！
                {
                    Intent broadcast = new Intent();
                    // Limiting the broadcast to this app's own package keeps it from reaching
                    // other apps.
                    broadcast.setPackage(context.getPackageName());

                    String hostId = PushConfig.getAppID(context);
                    tracePairs.put("appID", hostId);

                    // When the host is the main app, it receives every message whatever its app
                    // id; other hosts get only messages whose acid prefix equals their own id.
                    if (PushConfig.CTRIP_APP_ID.equals(hostId))
                    {
                        PushLog.d("MsgCenter", "主app，发往ctrip.android.view.push.receiver");
                        broadcast.setAction("ctrip.android.view.push.receiver");
                        tracePairs.put("main", "1");
                    }
                    else
                    {
                        if (hostId.equals(msgAppId))
                        {
                            PushLog.d("MsgCenter", "发往ctrip.android.pushsdk.receiver." + hostId);
                            broadcast.setAction("ctrip.android.pushsdk.receiver." + hostId);
                            tracePairs.put("main", "0");
                        }
                        else
                        {
                            // No action is set on this path, and the broadcast below is not sent.
                            PushLog.d("MsgCenter","非本App的消息，忽略。");
                        }
                    }

                    // 拷贝本Intent的所有data内容到broadcast，以使宿主app也能取到。
                    if (intent.getExtras() != null)
                        broadcast.putExtras(intent.getExtras());

                    if (broadcast.getAction() != null)
                        context.sendBroadcast(broadcast);
                }
            }
            else
            {
                PushLog.d("MsgCenter", "重复消息：ID=" + mid + ",MSG=" + body);
            }

            // Sent once for each non-null intent, after routing; a null intent is only logged.
            UBTHelper.traceUBT("o_push_receive_msg", tracePairs);
        }

        PushLog.d("MsgCenter","===========================");
    }
}
