/*
 * A province entry for the picker that shows the province name. It also carries the cities that
 * Gson reads from the JSON key city.
 */
package qsbk.app.remix.model.location;

import com.google.gson.annotations.SerializedName;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;
import java.util.List;

public class Province implements IPickerViewData, Serializable {

    private String province;

    /**
     * Filled from the array under the key city; it stays null if that key is missing.
     */
    @SerializedName("city")
    private List<City> cities;

    @Override
    public String getPickerViewText() {
        return this.province;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

}
