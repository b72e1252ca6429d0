package net.talrarel.expresso.ui.navimenu;

/**
 * Location-information terms page; the same screen as AgreementActivity on another address.
 */
public class LocationPrivacyActivity extends AgreementActivity {

    @Override
    protected String getPageUrl() {
        return "http://service.example:10100/media/agreement/location_agreement.html";
    }
}
