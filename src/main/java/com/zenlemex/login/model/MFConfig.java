/*
 * Holds the server's configuration in one shared instance and refreshes it on demand. load fetches
 * the config, parses it into a new MFConfig and copies its fields into the shared instance. It
 * then posts LoadMFConfigSuccessEvent, so screens listening for that event read fresh values
 * through getInstance. Until the first load succeeds, the tabs are an empty list and intimacyTips
 * is null.
 */
package com.zenlemex.login.model;

import com.gj.basemodule.api.ApiUrls;
import com.gj.rong.observer.BaseObserver;
import com.zenlemex.chatapp.model.LoadMFConfigSuccessEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import tv.zenlemex.core.network.ApiClient;
import tv.zenlemex.core.network.request.ApiRequest;
import tv.zenlemex.core.network.response.ApiResponse;
import tv.zenlemex.core.network.response.ResponseConverter;
import tv.zenlemex.core.rx.DefaultTransformer;

/** The configuration the server hands out after sign-in (Gson model). */
public class MFConfig {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final MFConfig INSTANCE = new MFConfig();

    /** The friends screen's tabs, in order. */
    public List<BusinessTab> businessTabs = new ArrayList<>();
    /** The text of the intimacy dialog. */
    public String intimacyTips;

    public static MFConfig getInstance() {
        return INSTANCE;
    }

    /** Fetches the configuration from the server, then tells the screens (LoadMFConfigSuccessEvent). */
    public void load() {
        ApiRequest request = new ApiRequest();
        request.url = ApiUrls.buildUrl(ApiUrls.URL_MF_CONFIG);
        ApiClient.getInstance().execute(request)
                .compose(new ResponseConverter(MFConfig.class))
                .compose(new DefaultTransformer<>())
                .subscribe(new BaseObserver<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse response) {
                        // The converter parses into a separate MFConfig; its fields are copied so
                        // that holders of INSTANCE see the new values.
                        MFConfig loaded = (MFConfig) response.data;
                        businessTabs = loaded.businessTabs;
                        intimacyTips = loaded.intimacyTips;
                        // Posted only after both fields are set, so a subscriber reads the new
                        // tabs and tips together.
                        EventBus.getDefault().post(new LoadMFConfigSuccessEvent());
                    }
                });
    }

    public static class BusinessTab {
        public int id;
        /** The tab's title. */
        public String name;
        /** Shown when the tab's list is empty. */
        public String desc;
    }
}
