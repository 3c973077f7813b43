/*
 * Lets ARouter turn objects passed through routes to and from JSON by handing every conversion to
 * GsonUtils. parseObject takes a full reflective Type, so generic targets such as lists can be
 * parsed, and init does nothing.
 */
package qsbk.app.core.arouter;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.SerializationService;

import java.lang.reflect.Type;

import qsbk.app.core.utils.GsonUtils;

@Route(path = "/mremix/service/serialize")
public class SerializationServiceImpl implements SerializationService {
    @Override
    public <T> T json2Object(String input, Class<T> clazz) {
        return GsonUtils.fromJson(input, clazz);
    }

    @Override
    public String object2Json(Object instance) {
        return GsonUtils.toJson(instance);
    }

    @Override
    public <T> T parseObject(String input, Type clazz) {
        return GsonUtils.fromJson(input, clazz);
    }

    @Override
    public void init(Context context) {

    }
}
