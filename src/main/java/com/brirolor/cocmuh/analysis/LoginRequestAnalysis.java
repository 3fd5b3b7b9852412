/*
 * Logs in with a name and password through the ToLogin operation. This request carries no sign.
 * The reply's tag is one complex object, not a list, and it becomes a single LGHouseResultInfo.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.LGHouseResultInfo;

import org.ksoap2.serialization.SoapObject;

/**
 * 登陆请求解析
 */
public class LoginRequestAnalysis extends SoapRequest<LGHouseResultInfo> {
    // 方法名
    private static final String METHODNAME = "ToLogin";
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    /**
     * Only loginName and loginPwd are sent; there is no setRequestSign call, unlike the
     * house-scoped requests.
     */
    public LoginRequestAnalysis(String loginName, String loginPwd, Response.Listener<LGHouseResultInfo> listener,
                                Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHODNAME, listener, errorListener);
        setRequestParams("loginName", loginName);
        setRequestParams("loginPwd", loginPwd);
    }

    @Override
    public LGHouseResultInfo parseSoapResult(SoapObject object) throws SolleyException {
        boolean isOk = Boolean.parseBoolean(object.getPropertySafelyAsString("isOk"));
        // Failed logins and malformed replies both end here as ERROR_SOAP, carrying whatever
        // message the server sent.
        if (!isOk) {
            String message = object.getPropertySafelyAsString("message");
            throw new SolleyException(SolleyException.ErrorEnum.ERROR_SOAP, message);
        } else {
            LGHouseResultInfo result;
            SoapObject o = (SoapObject) object.getProperty("tag");
            // A successful reply with a null tag gives the listener null, so callers must check
            // before reading the result.
            if (o == null) {
                result = null;
            } else {
                result = new LGHouseResultInfo(o);
            }
            return result;
        }
    }
}
