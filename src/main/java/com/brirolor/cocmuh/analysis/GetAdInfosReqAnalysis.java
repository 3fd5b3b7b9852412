/*
 * Loads the advertisements for a house through GetV_AD_Release, filtered by the device type taken
 * from Config. The constructor signs the request with Cur_Sign and sends the house ID.
 * parseSoapResult checks isOk and builds one AdInfo for each child of tag.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.AdInfo;
import com.brirolor.cocmuh.util.Config;
import com.brirolor.cocmuh.util.DLog;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class GetAdInfosReqAnalysis extends SoapRequest<List<AdInfo>> {
    private static final String METHODNAME = "GetV_AD_Release";
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    /**
     * HouseID is sent as given; devType always comes from Config.ADVERTISETYPE, so callers cannot
     * choose it.
     */
    public GetAdInfosReqAnalysis(String Cur_Sign, String HouseID, Response.Listener<List<AdInfo>> listener, Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHODNAME, listener, errorListener);
        setRequestSign(Cur_Sign);
        setRequestParams("Cur_Sign", Cur_Sign);
        setRequestParams("HouseID", HouseID);
        setRequestParams("devType", Config.ADVERTISETYPE);
    }

    @Override
    public List<AdInfo> parseSoapResult(SoapObject object) throws SolleyException {
        List<AdInfo> result;
        boolean isOk = Boolean.parseBoolean(object.getPropertySafelyAsString("isOk"));
        // Any isOk value other than a case-insensitive "true" throws ERROR_SOAP with the server's
        // message.
        if (!isOk) {
            String message = object.getPropertySafelyAsString("message");
            throw new SolleyException(SolleyException.ErrorEnum.ERROR_SOAP, message);
        } else {
            // Checking hasProperty first means a reply without a tag element simply yields null.
            if (!object.hasProperty("tag")) {
                result = null;
            } else {
                SoapObject obj = (SoapObject) object.getProperty("tag");
                // A tag that is present but null also yields null and is logged under the
                // operation name. Only a non-null tag produces a list, which may be empty.
                if (obj != null) {
                    result = new ArrayList<AdInfo>();
                    for (int i = 0; i < obj.getPropertyCount(); i++) {
                        // Children are read by index, so the ads keep the server's order.
                        AdInfo adInfo = new AdInfo((SoapObject) obj.getProperty(i));
                        result.add(adInfo);
                    }
                } else {
                    result = null;
                    DLog.d(METHODNAME, "tag is null");
                }
            }
            return result;
        }
    }
}
