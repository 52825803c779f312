package com.alrebex.adlibrary.web.javascript

/**
 * 注入到网页的 JavaScript 接口，页面中以 setBridgeName() 的名字访问
 */
abstract class BaseJavaScriptInterface {

    abstract fun setBridgeName(): String
}
