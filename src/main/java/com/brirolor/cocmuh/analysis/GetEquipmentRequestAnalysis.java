/*
 * Lists the equipment bound to a house through SearchT_Equipment_Hid. The house key signs the
 * request and is also sent as Cur_Sign next to the house ID. The reply's tag children become
 * TEquipment objects.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.TEquipment;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * SearchT_Equipment_Hid
 * 获取绑定的设备列表
 */
public class GetEquipmentRequestAnalysis extends SoapRequest<List<TEquipment>> {
    private static final String METHODNAME = "SearchT_Equipment_Hid";
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    /**
     * houseKey plays the role that other classes give to Cur_Sign; it is set as the sign and also
     * sent under the Cur_Sign parameter name.
     */
    public GetEquipmentRequestAnalysis(String houseKey, String houseId, Response.Listener<List<TEquipment>> listener,
                                       Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHODNAME, listener, errorListener);
        setRequestSign(houseKey);
        setRequestParams("Cur_Sign", houseKey);
        setRequestParams("HouseID", houseId);
    }

    @Override
    public List<TEquipment> parseSoapResult(SoapObject object) throws SolleyException {
        boolean isOk = Boolean.parseBoolean(object.getPropertySafelyAsString("isOk"));
        // A missing or non-"true" isOk throws ERROR_SOAP instead of returning an empty list.
        if (!isOk) {
            String message = object.getPropertySafelyAsString("message");
            throw new SolleyException(SolleyException.ErrorEnum.ERROR_SOAP, message);
        } else {
            List<TEquipment> list;
            SoapObject o = (SoapObject) object.getProperty("tag");
            // Here tag is read without a hasProperty check. A null value yields null, while a
            // present but childless tag yields an empty list.
            if (o == null) {
                list = null;
            } else {
                list = new ArrayList<TEquipment>();
                for (int i = 0; i < o.getPropertyCount(); i++) {
                    // Every child is cast to SoapObject before TEquipment reads it; the list keeps
                    // the reply's order.
                    TEquipment info = new TEquipment((SoapObject) o.getProperty(i));
                    list.add(info);
                }
            }
            return list;
        }
    }
}
