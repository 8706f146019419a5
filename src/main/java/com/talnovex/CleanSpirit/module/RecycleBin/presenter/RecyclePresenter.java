package com.talnovex.CleanSpirit.module.RecycleBin.presenter;

/**
 * des 回收站presenter
 */

public class RecyclePresenter {
}
