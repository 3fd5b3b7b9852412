/*
 * Registers a house account through the ToReg operation. The whole RegisterRequestInfo is
 * serialized to JSON with Gson and sent as one string parameter, along with the room name. The
 * reply is wrapped in ResponseResult without checking isOk here.
 */
package com.brirolor.cocmuh.analysis;

import com.google.gson.Gson;
import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.ResponseResult;
import com.brirolor.cocmuh.model.request.RegisterRequestInfo;

import org.ksoap2.serialization.SoapObject;

/**
 * 注册请求解析
 */
public class RegisterRequestAnalysis extends SoapRequest<ResponseResult> {

    // 方法名
    private static final String METHODNAME = "ToReg";
    private static final String ACTION = "webservice/TCCloudWebService.asmx";


    /**
     * No sign is set, unlike the logged-in requests.
     */
    public RegisterRequestAnalysis(RegisterRequestInfo info, String roomName,
                                   Response.Listener<ResponseResult> listener,
                                   Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHODNAME, listener, errorListener);
        Gson gson = new Gson();
        // Gson serializes the fields of info by their Java names and by default leaves out null
        // fields. Renaming a field therefore changes the JSON the server receives.
        String json = gson.toJson(info);
        setRequestParams("houseJSON", json);
        setRequestParams("RoomName", roomName);
    }

    @Override
    public ResponseResult parseSoapResult(SoapObject object) throws SolleyException {
        // Success or failure is left to ResponseResult and its reader.
        return new ResponseResult(object);
    }
}
