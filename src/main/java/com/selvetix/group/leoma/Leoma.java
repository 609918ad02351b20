/*
 * Routes calls that come from web pages to native handlers, and builds the script that is injected
 * into those pages. The constructor reads the LeomaAPI.js asset line by line, registers each
 * handler by reflection and records a rights entry for it, then loads two script assets.
 * LeomaInterActionDispatcher turns a call away in two cases: a handler from the idempotency list
 * still has an earlier call open in nativeMap, or an init-frame call repeats the last frame site.
 * Otherwise it gives the call bean and the web view to the registered handler and returns that
 * handler's result. Handlers release the open mark through removeHandlerFromMap and
 * resetRecordWebView.
 */
package com.selvetix.group.leoma;

import android.text.TextUtils;

import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.group.corpfoundation.utils.IOUtils;
import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.leoma.model.LeomaInteractionBean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Leoma {
    /**
     * Keyed by the full name "Type.method". Each name has a single MessageHandler instance, and
     * initMessageHandler re-initialises it for every call.
     */
    private HashMap<String, MessageHandler> messageHandlers = new HashMap<String, MessageHandler>();
    private String leomaInjectJS;

    /**
     * Names of idempotent handlers that currently have a call open. Key and value are both the
     * handler name; only the presence of the key matters.
     */
    private HashMap<String, String> nativeMap;

    public static final String CONVERSATION_START = "CorpConversation.conversation_start";
    public static final String IMAGE_PICKER = "NativeScene.image_picker";

    public static final String LOGIN = "NativeScene.login";
    public static final String MAP = "NativeScene.map";
    public static final String EASY_RIDE_MAP = "NativeScene.easyride_map";
    public static final String ALI_PAY_DEAL = "Business.alipay_deal";
    public static final String REMITTANCE_INFO = "NativeScene.remittance_info";
    public static final String SYSTEM_CONTACTS = "Business.system_contacts";
    public static final String PICKUP_LOCATION = "NativeScene.pickup_location";
    public static final String PHOTO_GALLERY = "NativeScene.photo_gallery";
    public static final String SHARE = "NativeComponent.share";
    public static final String VOIP_CALL = "Business.voip_call";
    public static final String PLATFORM_SHARE = "Business.platform_share";
    public static final String CHOOSE_FILE = "NativeComponent.choose_file";
    public static final String INIT_FRAME = "AppNavigator.init_frame";

    /**
     * Handlers that may have only one call open at a time. The list is fixed in the constructor.
     */
    private List<String> idempotencyFunction;
    private static Leoma instance;

    /**
     * A plain list: adding the same permission twice stores it twice, and contains walks the whole
     * list.
     */
    private ArrayList<String> checkedPermission = new ArrayList<>();

    public void addCheckedPermission(String permission){
        checkedPermission.add(permission);
    }

    public boolean isPermissionChecked(String permission){
        return checkedPermission.contains(permission);
    }

    /**
     * Created on the first call with no locking. Construction reads three assets, so that first
     * call does file I/O.
     */
    public static Leoma getInstance() {
        if (instance == null) {
            instance = new Leoma();
        }
        return instance;
    }

    /**
     * Maps each right name from the API file to a boolean. getInjectJs splices this object's text,
     * without the outer braces, into the injected script.
     */
    private JSONObject rights = new JSONObject();
    private String injectFunction;

    public String getInjectJs() {
        String[] splits = leomaInjectJS.split("/\\*\\$1\\*/");
        String injectJS =
                splits[0].concat("Platform:" + Config.Platform + ", Core:4, Async:" + Config
                        .Async + ", Sync:" + Config.Sync + ",")
                .concat(splits[1]);

        splits = injectJS.split("/\\*\\$2\\*/");
        // The substring strips the braces of the JSON object so that its members can sit inside an
        // object literal in the script. Empty rights "{}" add nothing.
        injectJS = splits[0].concat(rights.toString().substring(1, rights.toString().length() - 1)).concat(splits[1]);
        return injectJS;
    }

    private String generateInjectFunctionJs() {
        return IOUtils.readStringFromAssets(CorpContextHolder.getContext(), "injectFunction.js");
    }

    /**
     * Takes an entry such as "DeviceInfo:true". The text "false" gives false and any other value
     * text gives true. An entry with no colon throws ArrayIndexOutOfBoundsException at splits[1].
     * The catch below handles only JSONException, so that exception escapes through
     * registerHandlers and the constructor.
     */
    private void generateRights(String rightEntry, String handlerName) {
        try {
            JSONObject object;
            JSONArray array;
            String[] splits = rightEntry.split(":");
            String rightName = splits[0];
            String value = splits[1];
            // For a right name already present, rights changes only if it already holds a
            // "Handlers" key; the new handler name is appended there.
            if (rights.has(rightName)) {
                if (rights.has("Handlers")) {
                    array = rights.getJSONArray("Handlers");
                    array.put(handlerName);
                }

            } else {
                object = new JSONObject();
                object.put("Key", rightName);
                object.put("Platform", "Android");
                object.put("FromVersion", "6.0");
                array = new JSONArray();
                array.put(handlerName);
                object.put("Handlers", array);
                rights.put(rightName, !value.equals("false"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers for messageHandlers, rights and checkedPermission run before this body,
     * so registerHandlers can fill them. registerHandlers also runs before the assets are loaded,
     * but nothing here depends on that order.
     */
    private Leoma() {
        registerHandlers();
        injectFunction = generateInjectFunctionJs();
        leomaInjectJS = IOUtils.readStringFromAssets(CorpContextHolder.getContext(), "LeomaInject" +
                ".js");
        nativeMap = new HashMap<>();
        // Arrays.asList gives a fixed-size list. INIT_FRAME is not in it, so repeated init-frame
        // calls are filtered by hasOpenWebView instead.
        idempotencyFunction = Arrays.asList(ALI_PAY_DEAL, VOIP_CALL, SYSTEM_CONTACTS, EASY_RIDE_MAP, MAP, IMAGE_PICKER, REMITTANCE_INFO, PICKUP_LOCATION, LOGIN, PHOTO_GALLERY, SHARE, PLATFORM_SHARE, CONVERSATION_START,CHOOSE_FILE);
    }

    private String recordWebView;

    /**
     * Returns whatever the handler's execute returns, or null for a null bean, a repeated call or
     * an unregistered name. LeomaInterface casts the result to String.
     */
    public Object LeomaInterActionDispatcher(LeomaInteractionBean interactionBean,
                                             WebViewOperationDelegate webView) {
        if (interactionBean != null) {
            String handlerName = interactionBean.getHandler();

            // hasOpen also marks an idempotent handler as open. The mark stays until
            // removeHandlerFromMap is called, so later calls to the same handler are dropped until
            // then.
            if (hasOpen(handlerName)) {
                LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status
                        .INVOKEHANDLERREPEAT, null, LeomaLogInfo.Status.INVOKEHANDLERREPEAT.name
                        () + " " + interactionBean.getRawData());
                return null;
            }
            // An init-frame call that is not backward and names the same site as the last accepted
            // one is dropped.
            if(hasOpenWebView(interactionBean)){
                LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status
                        .INVOKEHANDLERREPEAT, null, LeomaLogInfo.Status.INVOKEHANDLERREPEAT.name
                        () + " " + interactionBean.getRawData());
                return null;
            }
            MessageHandler handler = messageHandlers.get(handlerName);
            if (handler == null) {
                // Not registered (not in LeomaAPI.js, or its registration failed): no answer, and the
                // call is not kept as open.
                removeHandlerFromMap(handlerName);
                return null;
            }
            // The handler instance is shared, so this call overwrites the web view and bean left
            // by the previous call.
            handler.initMessageHandler(webView, interactionBean);
            logHandler(handlerName, interactionBean);
            return handler.execute();
        }
        return null;
    }

    /**
     * Trace: init_frame with site "a" and backward false stores "a" and returns false. Repeating
     * it returns true. Site "b" replaces the record and returns false. A backward call, or any
     * other handler, returns false and leaves the record unchanged.
     */
    private boolean hasOpenWebView(LeomaInteractionBean interactionBean){
        if(recordWebView == null){
            recordWebView = "";
        }
        String frameSite = getFrameSite(interactionBean);
        if(!TextUtils.isEmpty(frameSite)){
            boolean backward = getBackward(interactionBean);
            if(!backward){
                if(frameSite.equals(recordWebView)){
                    return true;
                }else {
                    recordWebView = frameSite;
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns true by default: for any other handler, for missing data or when parsing fails. For
     * an init_frame call whose data has no "backward" key, optBoolean gives false. The data object
     * is serialized with JsonUtils and then parsed again with org.json.
     */
    private boolean getBackward(LeomaInteractionBean interactionBean){
        String handlerName = interactionBean.getHandler();
        if (!TextUtils.isEmpty(handlerName) && handlerName.equals(INIT_FRAME)) {
            Object data = interactionBean.getData();
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(JsonUtils.toJson(data));
                    return jsonObject.optBoolean("backward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * After a reset, the next init-frame call for any site is accepted, including the site just
     * recorded.
     */
    public void resetRecordWebView(){
        recordWebView = "";
    }

    /**
     * optString gives "" when "site" is missing, and hasOpenWebView treats that the same as null,
     * meaning no frame site.
     */
    private String getFrameSite(LeomaInteractionBean interactionBean){
        String handlerName = interactionBean.getHandler();
        if (!TextUtils.isEmpty(handlerName) && handlerName.equals(INIT_FRAME)) {
            Object data = interactionBean.getData();
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(JsonUtils.toJson(data));
                    JSONObject frame = jsonObject.optJSONObject("frame");
                    if (frame != null) {
                        return frame.optString("site");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void Log(String msg) {
        CorpLog.i("Leoma", msg);
    }

    /**
     * For an idempotent handler, the first call records the name and returns false, and a later
     * call returns true while the name is still recorded. All other handlers always return false.
     */
    private boolean hasOpen(String handlerName) {
        if (needPreventRepeat(handlerName)) {
            if (nativeMap == null) {
                nativeMap = new HashMap<>();
            }
            if (nativeMap.get(handlerName) != null) {
                return true;
            }
            nativeMap.put(handlerName, handlerName);
        }
        return false;

    }

    public void removeHandlerFromMap(String handlerName) {
        if (nativeMap != null) {
            nativeMap.remove(handlerName);
        }
    }

    private boolean needPreventRepeat(String handlerName) {
        // Null or empty names never count as idempotent.
        if (!TextUtils.isEmpty(handlerName) &&
                idempotencyFunction != null && idempotencyFunction.size() != 0 && idempotencyFunction.contains
                (handlerName)) {
            return true;
        }
        return false;
    }

    private void logHandler(String handlerName, LeomaInteractionBean interactionBean) {
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.INVOKEHANDLER,
                interactionBean.getHandler(), interactionBean.getData() == null ? null :
                        interactionBean.getData().toString());
    }

    /**
     * Each line has the form "Type.method#Right:value" and may end in \n, \r\n or \r. A blank line
     * splits into one piece and only logs the format error. registerHandler catches its own
     * exceptions, so the rights entry is recorded even when registration fails.
     */
    private void registerHandlers() {
        String input = IOUtils.readStringFromAssets(CorpContextHolder.getContext(), "LeomaAPI.js");
        String[] lines = input.split("\n|\r\n|\r");
        for (String line : lines) {
            String[] splits = line.split("#");
            if (splits.length != 2) {
                Log("Error:API Must be like xx#xx,such as " +
                        "DeviceApp.device_info#DeviceInfo:true");
            } else {
                String handler = splits[0];
                registerHandler(handler);
                generateRights(splits[1], handler);
            }
        }
    }

    /**
     * Reflection maps "Business.alipay_deal" to the class
     * com.selvetix.group.model.handler.Business and its public no-argument method alipay_deal.
     * That method must be static, because it is invoked with a null target, and its result is cast
     * to MessageHandler. A missing class or method, a failed invoke or a failed cast is logged and
     * nothing is registered. A null result is stored, and the dispatcher then treats the name as
     * unregistered.
     */
    private void registerHandler(String handler) {
        try {
            MessageHandler messageHandler = null;
            String[] allHandler = handler.split("\\.");
            if (allHandler.length != 2) {
                Log("Error:Handler Name Must be like <XX.XX>,such as app.login");
            } else {
                String handlerType = allHandler[0];
                if (TextUtils.isEmpty(handlerType)) {
                    Log("no such HandlerType");
                } else {
                    Class clazz = Class.forName("com.selvetix.group.model.handler" + "." +
                            handlerType);
                    Method method = clazz.getMethod(allHandler[1]);
                    messageHandler = (MessageHandler) method.invoke(null);
                    registerHandler(handler, messageHandler);
                }
            }
        } catch (Exception e) {
            Log("error occurred " + handler);
        }
    }

    private void registerHandler(String name, MessageHandler messageHandler) {
        messageHandlers.put(name, messageHandler);
    }
}
