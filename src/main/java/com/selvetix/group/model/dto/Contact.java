package com.selvetix.group.model.dto;

import com.selvetix.group.leoma.model.ContactBean;

/**
 * A contact of the device, as handed to the page.
 */
public class Contact extends ContactBean {
}
