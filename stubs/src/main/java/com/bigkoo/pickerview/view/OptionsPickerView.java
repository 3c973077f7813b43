// Stand-in for PickerView's option picker (com.bigkoo.pickerview.view.OptionsPickerView): a small
// working replacement. Up to three linked wheels show the options given (an item's
// getPickerViewText() when it is an IPickerViewData, else its toString()); the second and third
// wheels follow the one before. Submit reports the chosen indexes.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> mOptions1Items;
    private List<List<T>> mOptions2Items;
    private List<List<List<T>>> mOptions3Items;

    private WheelView mWheel1;
    private WheelView mWheel2;
    private WheelView mWheel3;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions, pickerOptions.context);
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1Items = options1Items != null ? options1Items : Collections.emptyList();
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;

        wheelsLayout.removeAllViews();
        mWheel1 = addWheel(mPickerOptions.label1);
        mWheel2 = mOptions2Items != null ? addWheel(mPickerOptions.label2) : null;
        mWheel3 = mOptions3Items != null ? addWheel(mPickerOptions.label3) : null;

        mWheel1.setItems(texts(mOptions1Items, mPickerOptions.label1));
        mWheel1.setCurrentItem(mPickerOptions.option1);
        refreshWheel2(mPickerOptions.option2);
        refreshWheel3(mPickerOptions.option3);

        mWheel1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            refreshWheel2(mPickerOptions.restoreItem ? 0 : currentItem(mWheel2));
            refreshWheel3(mPickerOptions.restoreItem ? 0 : currentItem(mWheel3));
            notifySelectChanged();
        });
        if (mWheel2 != null) {
            mWheel2.setOnValueChangedListener((picker, oldVal, newVal) -> {
                refreshWheel3(mPickerOptions.restoreItem ? 0 : currentItem(mWheel3));
                notifySelectChanged();
            });
        }
        if (mWheel3 != null) {
            mWheel3.setOnValueChangedListener((picker, oldVal, newVal) -> notifySelectChanged());
        }
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mPickerOptions.option1 = option1;
        mPickerOptions.option2 = option2;
        mPickerOptions.option3 = option3;
        if (mWheel1 != null) {
            mWheel1.setCurrentItem(option1);
            refreshWheel2(option2);
            refreshWheel3(option3);
        }
    }

    private void refreshWheel2(int select) {
        if (mWheel2 == null) {
            return;
        }
        mWheel2.setItems(texts(itemAt(mOptions2Items, mWheel1.getCurrentItem()), mPickerOptions.label2));
        mWheel2.setCurrentItem(select);
    }

    private void refreshWheel3(int select) {
        if (mWheel3 == null) {
            return;
        }
        List<List<T>> group = itemAt(mOptions3Items, mWheel1.getCurrentItem());
        mWheel3.setItems(texts(itemAt(group, currentItem(mWheel2)), mPickerOptions.label3));
        mWheel3.setCurrentItem(select);
    }

    private void notifySelectChanged() {
        if (mPickerOptions.optionsSelectChangeListener != null) {
            mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(
                    currentItem(mWheel1), currentItem(mWheel2), currentItem(mWheel3));
        }
    }

    @Override
    protected void returnData(View submitView) {
        if (mPickerOptions.optionsSelectListener != null && mWheel1 != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(
                    currentItem(mWheel1), currentItem(mWheel2), currentItem(mWheel3), submitView);
        }
    }

    private static int currentItem(WheelView wheel) {
        return wheel != null ? wheel.getCurrentItem() : 0;
    }

    private static <E> List<E> itemAt(List<List<E>> groups, int index) {
        if (groups == null || index < 0 || index >= groups.size() || groups.get(index) == null) {
            return Collections.emptyList();
        }
        return groups.get(index);
    }

    private List<String> texts(List<?> items, String label) {
        List<String> texts = new ArrayList<>(items.size());
        for (Object item : items) {
            String text = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            texts.add(itemText(text, label));
        }
        return texts;
    }
}
