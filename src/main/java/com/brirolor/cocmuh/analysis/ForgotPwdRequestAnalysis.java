/*
 * Sets a house password from a verification code through the UpdateHousePwdByCode operation. The
 * user name, new password and code are sent as SOAP parameters. The raw reply is wrapped in a
 * ResponseResult.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.ResponseResult;

import org.ksoap2.serialization.SoapObject;

/**
 * 忘记密码请求
 */
public class ForgotPwdRequestAnalysis extends SoapRequest<ResponseResult> {
    // 方法名
    private static final String METHOD_NAME = "UpdateHousePwdByCode";
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    /**
     * Cur_Sign serves both as the request sign and as a parameter of the same name. The parameter
     * names must match the service's operation exactly.
     */
    public ForgotPwdRequestAnalysis(String Cur_Sign, String UserName, String pwd, String code,
                                    Response.Listener<ResponseResult> listener, Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHOD_NAME, listener, errorListener);
        setRequestSign(Cur_Sign);
        setRequestParams("Cur_Sign", Cur_Sign);
        setRequestParams("UserName", UserName);
        setRequestParams("pwd", pwd);
        setRequestParams("code", code);
    }

    @Override
    public ResponseResult parseSoapResult(SoapObject object) throws SolleyException {
        // No success check is made here; a rejected code still reaches the listener inside
        // ResponseResult.
        return new ResponseResult(object);
    }
}
