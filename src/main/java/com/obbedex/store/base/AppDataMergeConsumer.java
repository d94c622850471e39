package com.obbedex.store.base;

import app.config.AppStoreModel;

import com.obbedex.store.data.AppData;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Merges each fetched app list into the shared AppStoreModel, so pages hold the instances whose
 * download state the model tracks. A null model or list does nothing.
 */
public class AppDataMergeConsumer implements Consumer<List<AppData>> {
    private final AppStoreModel model;

    public AppDataMergeConsumer(AppStoreModel model) {
        this.model = model;
    }

    @Override
    public void accept(List<AppData> dataList) {
        if (model != null && dataList != null) {
            model.mergeAllAppData(dataList);
        }
    }
}
