(function () {
    /* 商店网页 JS SDK：页面通过 window.mumu_sdk 调用原生能力。
       该文件被逐行拼接成一行注入，因此只使用块注释并以分号结束每条语句。 */
    if (window.mumu_sdk) { return; }
    var config = sdk_config_template;
    function call(method, arg1, arg2) {
        var msg = { method: method };
        if (arg1 !== undefined && arg1 !== null) { msg.arg1 = String(arg1); }
        if (arg2 !== undefined && arg2 !== null) { msg.arg2 = String(arg2); }
        window.alert(JSON.stringify(msg));
    }
    function ask(name) {
        var answer = window.prompt('mumu_sdk://' + name, '');
        try { return answer ? JSON.parse(answer) : null; } catch (e) { return null; }
    }
    var sdk = { config: config, call: call };
    var methods = ['closeWindow', 'onUserLogin', 'onRealNameVerify', 'onHandleUri', 'toast', 'onCopy',
        'getAllMuMuPkgStatus', 'performMuMuPkgStatusClick', 'changeNavigationTitle', 'jumpLink', 'setBackButton',
        'onUserLogout', 'openLinkInNativeBrowser', 'userCenter'];
    methods.forEach(function (name) {
        sdk[name] = function (arg1, arg2) {
            if (arg1 !== null && typeof arg1 === 'object') { arg1 = JSON.stringify(arg1); }
            if (arg2 !== null && typeof arg2 === 'object') { arg2 = JSON.stringify(arg2); }
            call(name, arg1, arg2);
        };
    });
    sdk.getCookies = function () { return ask('get_cookies'); };
    sdk.getDeviceInfo = function () { return ask('get_device_info'); };
    sdk.getInstalledPackageNames = function () { return ask('get_installed_package_names'); };
    window.mumu_sdk = sdk;
})();
