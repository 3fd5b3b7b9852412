/*
 * Lists the rooms of one building unit through GetRoom, keyed by the unit's rbc_autoid. No sign is
 * sent. The reply's tag children become RoomInfo objects.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.RoomInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取房号信息
 * GetRoom
 * 根据楼栋单元ID获取房号
 */
public class RoomRequestAnalysis  extends SoapRequest<List<RoomInfo>> {
    private static final String METHODNAME = "GetRoom";
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    /**
     * requestId goes out as rbc_autoid, the same parameter name that GetNextRoom uses in
     * RoomInCRequestAnalysis.
     */
    public RoomRequestAnalysis(String requestId,
                               Response.Listener<List<RoomInfo>> listener,
                               Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHODNAME, listener, errorListener);
        setRequestParams("rbc_autoid", requestId);
    }

    @Override
    public List<RoomInfo> parseSoapResult(SoapObject object) throws SolleyException {
        boolean isOk = Boolean.parseBoolean(object.getPropertySafelyAsString("isOk"));
        // A missing or non-"true" isOk becomes an ERROR_SOAP exception with the server's message.
        if (!isOk) {
            String message = object.getPropertySafelyAsString("message");
            throw new SolleyException(SolleyException.ErrorEnum.ERROR_SOAP, message);
        } else {
            List<RoomInfo> list;
            SoapObject o = (SoapObject) object.getProperty("tag");
            // A null tag yields null rather than an empty list, so callers must check for null.
            if (o == null) {
                list = null;
            } else {
                list = new ArrayList<RoomInfo>();
                for (int i = 0; i < o.getPropertyCount(); i++) {
                    // Children are cast to SoapObject and kept in the reply's order.
                    RoomInfo info = new RoomInfo((SoapObject) o.getProperty(i));
                    list.add(info);
                }
            }
            return list;
        }
    }
}
