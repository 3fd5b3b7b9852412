/*
 * Fetches one community notice by its autoid through GetT_CommunityAffiche_Content. The request is
 * signed with Cur_Sign and scoped by house. parseSoapResult turns the tag element directly into a
 * single Notice.
 */
package com.brirolor.cocmuh.analysis;

import com.brirolor.cocassistlib.solly.Response;
import com.brirolor.cocassistlib.solly.SolleyException;
import com.brirolor.cocassistlib.solly.util.SoapRequest;
import com.brirolor.cocassistlib.util.COCConfig;
import com.brirolor.cocmuh.model.Notice;

import org.ksoap2.serialization.SoapObject;

/**
 *  公告详情请求
 */
public class NoticeDetailsRequestAnalysis extends SoapRequest<Notice> {
    private static final String METHOD_NAME = "GetT_CommunityAffiche_Content";
    private static final String ACTION = "webservice/TCCloudWebService.asmx";

    /**
     * tccAccount is sent under the HouseID parameter, and autoId under autoid.
     */
    public NoticeDetailsRequestAnalysis(String Cur_Sign, String tccAccount, String autoId,
                                        Response.Listener<Notice> listener, Response.ErrorListener errorListener) {
        super("http://cloud.vendor.example/" + ACTION, COCConfig.NAME_SPACE, METHOD_NAME, listener, errorListener);
        setRequestSign(Cur_Sign);
        setRequestParams("Cur_Sign", Cur_Sign);
        setRequestParams("HouseID", tccAccount);
        setRequestParams("autoid", autoId);
     }

    @Override
    public Notice parseSoapResult(SoapObject object) throws SolleyException {
        boolean isOk = Boolean.parseBoolean(object.getPropertySafelyAsString("isOk"));
        // Anything but a case-insensitive "true" isOk throws ERROR_SOAP with the server's message.
        if (!isOk) {
            String message = object.getPropertySafelyAsString("message");
            throw new SolleyException(SolleyException.ErrorEnum.ERROR_SOAP, message);
        } else {
            Notice result;
            // Only the absence of tag gives null. A present tag goes straight to the Notice
            // constructor without the null check that the list parsers do.
            if (!object.hasProperty("tag")) {
                result = null;
            } else {
                SoapObject obj = (SoapObject) object.getProperty("tag");
                result = new Notice(obj);
            }
            return result;
        }
    }
}
