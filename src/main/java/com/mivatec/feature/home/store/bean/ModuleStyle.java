package com.mivatec.feature.home.store.bean;

/**
 * 书城模块的展示样式。BaseStoreModulInfo only stores and returns it; nothing reads any member of it.
 */
public class ModuleStyle {
}
