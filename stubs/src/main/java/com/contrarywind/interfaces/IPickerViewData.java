// Stand-in for PickerView's item interface (com.contrarywind.interfaces.IPickerViewData): the text a
// picker shows for an item.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
