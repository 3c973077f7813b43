package qsbk.app.remix.model.location;

import g.b.b.a_2;

import java.io.Serializable;

public class City implements a_2, Serializable {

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
