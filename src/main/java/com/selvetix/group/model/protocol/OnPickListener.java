/*
 * Contact pick callback: cancelled, or finished with the chosen Contact.
 */
package com.selvetix.group.model.protocol;

import com.selvetix.group.model.dto.Contact;

/**
 * 联系人选择监听接口
 */

public interface OnPickListener {

    void onPickCancel();

    void onPickFinish(Contact contact);

}
