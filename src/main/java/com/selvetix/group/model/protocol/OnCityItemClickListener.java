/*
 * Callback receiving the CarServiceCity of a tapped city list item.
 */
package com.selvetix.group.model.protocol;

import com.selvetix.group.model.dto.CarServiceCity;

public interface OnCityItemClickListener {

    void onItemClick(CarServiceCity city);
}
