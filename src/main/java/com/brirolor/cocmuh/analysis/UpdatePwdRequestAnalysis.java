/*
 * Builds the SOAP call that sets a new password for a logged-in house. The constructor fixes the
 * endpoint, namespace and method, signs the request with the current sign and adds three named
 * parameters. parseSoapResult turns the reply into a ResponseResult for the listener.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.ResponseResult;

import org.ksoap2.serialization.SoapObject;

/**
 * 修改密码请求（已登录）
 */
public class UpdatePwdRequestAnalysis extends SoapRequest<ResponseResult> {
    // 方法名
    private static final String METHOD_NAME = "UpdateHousePwd";
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    public UpdatePwdRequestAnalysis(String Cur_Sign, String H_AutoID, String newPwd,
                                    Response.Listener<ResponseResult> listener, Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHOD_NAME, listener, errorListener);
        // The current sign serves both as the request's signature and as the Cur_Sign parameter;
        // the parameter names must stay exactly as the server method expects them.
        setRequestSign(Cur_Sign);
        setRequestParams("Cur_Sign", Cur_Sign);
        setRequestParams("HouseID", H_AutoID);
        setRequestParams("pwd", newPwd);
    }

    @Override
    public ResponseResult parseSoapResult(SoapObject object) throws SolleyException {
        return new ResponseResult(object);
    }
}
