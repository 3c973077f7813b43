/*
 * One city entry for a picker widget; getPickerViewText hands the picker the city's name.
 */
package qsbk.app.remix.model.location;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;

public class City implements IPickerViewData, Serializable {

    private String name;

    @Override
    public String getPickerViewText() {
        return this.name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
