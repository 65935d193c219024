/*
 * Parses a fixed JSON reply with code, msg, data and alert fields into a TheResponse through Gson,
 * using a TypeToken to supply the target type.
 */
package cn.quabevio.utils.extra;

import cn.quabevio.base.BaseActivity;
import cn.quabevio.utils.retrofit.TheResponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Test2 extends BaseActivity {
    public static void test(){
        Gson gson = new Gson();
        String result = "{\"code\":200,\"msg\":\"\",\"data\":[],\"alert\":{\"title\":\"\",\"msg\":\"\",\"url\":\"\"}}";
        Type type = new TypeToken<TheResponse>() {
        }.getType();
        TheResponse response = gson.fromJson(result, type);
    }
}
