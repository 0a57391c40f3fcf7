/*
 * Parses a JSON response into the result body class chosen by its request path from
 * InterfaceUrlDefine. The login, upload and update-check paths each get their own body type, and
 * every other path, including both code paths, uses CommonResultBody. An empty response yields
 * null. A Gson failure also yields null and is logged with the path and the raw text.
 */
package com.tj.base.net.interfaceurl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tj.base.utils.LogApp;
import com.tj.base.utils.StringUtil;
import com.tj.base.vo.CommonResultBody;
import com.tj.newspaper.vo.UploadVoBody;
import com.tj.newspaper.vo.UserVoBody;
import com.tj.newspaper.vo.VersionInfoVoBody;

import java.lang.reflect.Type;

public class InterfaceResultParser implements InterfaceUrlDefine {
    public static CommonResultBody getResultBody(String requestType, String response) {
        CommonResultBody result = null;
        if (!StringUtil.isEmpty(response)) {
            Gson gson = new Gson();
            Type type = null;
            // A switch on a String throws NullPointerException when requestType is null, so
            // callers must pass a path whenever the response is non-empty.
            switch (requestType) {
                case USER_LOGIN:
                    type = new TypeToken<UserVoBody>(){}.getType();
                    break;
                case UPLOAD_FILE:
                    type = new TypeToken<UploadVoBody>(){}.getType();
                    break;
                case CHECK_APP_UPDATE:
                    type = new TypeToken<VersionInfoVoBody>(){}.getType();
                    break;
                // GET_CODE and CHECK_CODE fall through to the default CommonResultBody type.
                case GET_CODE:
                case CHECK_CODE:

                default:
                    type = new TypeToken<CommonResultBody>(){}.getType();
                    break;
            }

            if (type != null) {
                try {
                    result = gson.fromJson(response, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogApp.e("error", "解析异常:" + requestType + "_" + response);
                }
            }
        }
        return result;
    }
}
