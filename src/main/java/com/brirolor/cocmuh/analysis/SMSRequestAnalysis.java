/*
 * Asks the service to send an SMS verification code to a user through SendMsg, using a chosen
 * template. No sign is sent. The reply's tag is returned as a plain string, not parsed into a
 * model.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;

import org.ksoap2.serialization.SoapObject;

/**
 * SendMsg
 * 发送短信验证码
 */
public class SMSRequestAnalysis extends SoapRequest<String> {
    // 方法名
    private static final String METHOD_NAME = "SendMsg";
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    /**
     * Both values are sent unchanged under the parameter names UserName and templateId.
     */
    public SMSRequestAnalysis(String UserName, String templateId, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHOD_NAME, listener, errorListener);
        setRequestParams("UserName", UserName);
        setRequestParams("templateId", templateId);
    }

    @Override
    public String parseSoapResult(SoapObject object) throws SolleyException {
        boolean isOk = Boolean.parseBoolean(object.getPropertySafelyAsString("isOk"));
        // Any isOk other than a case-insensitive "true" throws ERROR_SOAP with the server's
        // message.
        if (!isOk) {
            String message = object.getPropertySafelyAsString("message");
            throw new SolleyException(SolleyException.ErrorEnum.ERROR_SOAP, message);
        } else {
            String result;
            // An absent tag gives null; a present tag is cast directly to String.
            if (!object.hasProperty("tag")) {
                result = null;
            } else {
                result = (String) object.getProperty("tag");
            }
            return result;
        }
    }
}
