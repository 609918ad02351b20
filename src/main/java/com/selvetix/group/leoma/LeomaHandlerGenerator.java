/*
 * Builds LeomaInteractionBean objects for native code that wants to start a handler call, setting
 * the handler name, the interaction mode and the data. The two shorter overloads set the mode to
 * SyncJSCore. The generator is a single lazily created instance, guarded by double-checked
 * locking.
 */
package com.selvetix.group.leoma;

import android.text.TextUtils;

import com.selvetix.group.leoma.model.LeomaInteractionBean;

public class LeomaHandlerGenerator {
    private static LeomaHandlerGenerator instance;

    private LeomaHandlerGenerator(){

    }

    public static LeomaHandlerGenerator getInstance(){
        if(instance == null){
            synchronized (LeomaHandlerGenerator.class){
                if(instance == null){
                    instance = new LeomaHandlerGenerator();
                }
            }
        }
        return instance;
    }

    public final LeomaInteractionBean generateLeomaHandler(String handler){
        return generateLeomaHandler(handler,LeomaInteractionBean.SyncJSCore,null);
    }

    public final LeomaInteractionBean generateLeomaHandler(String handler,Object data){
        return generateLeomaHandler(handler,LeomaInteractionBean.SyncJSCore,data);
    }

    public LeomaInteractionBean generateLeomaHandler(String handler,int interaction,Object data){
        // A null or empty name gives null, and LeomaInterActionDispatcher answers a null bean with
        // null.
        if(TextUtils.isEmpty(handler)){
            return null;
        }else {
            LeomaInteractionBean interactionBean = new LeomaInteractionBean();
            interactionBean.setHandler(handler);
            interactionBean.setInterAction(interaction);
            interactionBean.setData(data);
            return interactionBean;
        }
    }


}
