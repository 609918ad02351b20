(function () {
    if (window.Leoma) {
        return;
    }
    var callbacks = {};
    var sequence = 0;
    window.Leoma = {
        Env: {/*$1*/ Inject: true},
        Rights: {/*$2*/},
        // Sync call: returns the answer object, or null. With a callback: async, answered through Leoma.CallBack.
        invoke: function (handler, data, callback) {
            var bean = {Handler: handler, Data: data === undefined ? null : data, InterAction: callback ? 2 : 1};
            if (callback) {
                bean.CallBack = String(++sequence);
                callbacks[bean.CallBack] = callback;
            }
            var answer = window.LeomaCore.Invoke(JSON.stringify(bean));
            return answer ? JSON.parse(answer) : null;
        },
        CallBack: function (id, response) {
            var callback = callbacks[id];
            delete callbacks[id];
            if (callback) {
                callback(response);
            }
        },
        UserAgent: function () {
            return window.LeomaCore.UserAgent();
        },
        Height: function () {
            return window.LeomaCore.Height();
        },
        Width: function () {
            return window.LeomaCore.Width();
        }
    };
})();
