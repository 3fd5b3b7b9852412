/*
 * One request class serves three operations on the same house binding, chosen by BDMethod. All
 * three send the same four parameters, and the reply is wrapped in a ResponseResult without an
 * isOk check here.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.ResponseResult;

import org.ksoap2.serialization.SoapObject;

public class BDIsOrBindAnalysis extends SoapRequest<ResponseResult> {

    private static final String BIND_METHOD_NAME = "BindBaidu"; //绑定百度
    private static final String UNBIND_METHOD_NAME = "DeleteBindBaidu"; //解绑百度
    private static final String ISBIND_METHOD_NAME = "IsBaiduBinding"; //查询是否绑定
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    /**
     * Maps each choice to the SOAP operation name that the constructor passes to super, so adding
     * an operation means adding a constant here.
     */
    public static enum BDMethod {
        BIND(BIND_METHOD_NAME), UNBIND(UNBIND_METHOD_NAME), ISBIND(ISBIND_METHOD_NAME);

        private String method;

        private BDMethod(String method) {
            this.method = method;
        }

        public String getMethod() {
            return method;
        }
    }

    /**
     * Cur_Sign is used twice: as the request sign and as a sent parameter. All four values go out
     * for every BDMethod, including ISBIND.
     */
    public BDIsOrBindAnalysis(String Cur_Sign, String houseId, String bdname, String bdcode, BDMethod method,
                              Response.Listener<ResponseResult> listener, Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, method.getMethod(), listener, errorListener);
        setRequestSign(Cur_Sign);
        setRequestParams("Cur_Sign", Cur_Sign);
        setRequestParams("HouseID", houseId);
        setRequestParams("bdname", bdname);
        setRequestParams("bdcode", bdcode);
    }

    @Override
    public ResponseResult parseSoapResult(SoapObject object) throws SolleyException {
        // No isOk check is done, so a failed call reaches the listener as a ResponseResult instead
        // of a SolleyException.
        return new ResponseResult(object);
    }
}
