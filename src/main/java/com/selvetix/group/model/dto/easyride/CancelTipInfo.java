/*
 * Empty type with no fields or methods of its own.
 */
package com.selvetix.group.model.dto.easyride;

public class CancelTipInfo {
}
