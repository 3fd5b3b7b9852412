/*
 * Builds the SOAP call that changes a house's nickname or visibility. It signs with the house key,
 * sends the house id and packs the changed fields into one JSON string. The reply is parsed into a
 * ResponseResult.
 */
package com.brirolor.cocmuh.analysis;

import com.google.gson.Gson;
import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.ResponseResult;
import com.brirolor.cocmuh.model.UpdateUserInfoJson;

import org.ksoap2.serialization.SoapObject;

/**
 * 修改住户信息请求（昵称、是否可视）
 */
public class UpdateUserInfoRequestAnalysis extends SoapRequest<ResponseResult> {
    // 方法名
    private static final String METHOD_NAME = "UpdateHouseInfo";
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    public UpdateUserInfoRequestAnalysis(String houseKey, String houseId, UpdateUserInfoJson info,
                                         Response.Listener<ResponseResult> listener,
                                         Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHOD_NAME, listener, errorListener);
        // houseKey does the job Cur_Sign does in the other requests: it is both the signature and
        // the Cur_Sign parameter.
        setRequestSign(houseKey);
        setRequestParams("Cur_Sign", houseKey);
        setRequestParams("HouseID", houseId);
        // Gson leaves null fields out by default, so an UpdateUserInfoJson built with only a
        // nickname sends just H_NikeName, keyed by the field name.
        setRequestParams("houseJSON", new Gson().toJson(info));
    }

    @Override
    public ResponseResult parseSoapResult(SoapObject object) throws SolleyException {
        return new ResponseResult(object);
    }
}
