(function () {
    if (window.__stbXmlHttpRequest || typeof MyXMLHttpRequestHelper === 'undefined') return;
    window.__stbXmlHttpRequest = true;
    var Native = window.XMLHttpRequest;

    function BridgedRequest() {
        this.readyState = 0;
        this.status = 0;
        this.statusText = '';
        this.responseText = '';
        this.response = '';
        this.responseXML = null;
        this._headers = {};
        this._listeners = {};
        this._request = null;
    }

    BridgedRequest.prototype.addEventListener = function (name, listener) {
        (this._listeners[name] = this._listeners[name] || []).push(listener);
    };

    BridgedRequest.prototype.removeEventListener = function (name, listener) {
        var list = this._listeners[name] || [];
        var index = list.indexOf(listener);
        if (index >= 0) list.splice(index, 1);
    };

    BridgedRequest.prototype._fire = function (name) {
        var event = {type: name, target: this, currentTarget: this};
        if (typeof this['on' + name] === 'function') this['on' + name](event);
        var list = (this._listeners[name] || []).slice();
        for (var i = 0; i < list.length; i++) list[i].call(this, event);
    };

    BridgedRequest.prototype.open = function (method, url, async) {
        this._method = method;
        this._url = url;
        this._async = async !== false;
        this._headers = {};
        this.readyState = 1;
        this._fire('readystatechange');
    };

    BridgedRequest.prototype.setRequestHeader = function (name, value) {
        this._headers[name] = String(value);
    };

    BridgedRequest.prototype.send = function (body) {
        var self = this;
        function run() {
            var request = MyXMLHttpRequestHelper.createRequest(self._method, String(self._url));
            if (!request) {
                self.readyState = 4;
                self._fire('readystatechange');
                self._fire('error');
                return;
            }
            self._request = request;
            for (var name in self._headers) request.setRequestHeader(name, self._headers[name]);
            var ok = request.send(body === undefined || body === null ? null : String(body));
            self.status = request.getStatus();
            self.statusText = request.getStatusText();
            self.responseText = self.response = request.getResponseText();
            var type = request.getResponseHeader('Content-Type') || '';
            if (MyXMLHttpRequestHelper.convertAjaxXmlResponse() && /xml/i.test(type)
                    && typeof DOMParser !== 'undefined') {
                self.responseXML = new DOMParser().parseFromString(self.responseText, 'text/xml');
            }
            self.readyState = 4;
            self._fire('readystatechange');
            self._fire(ok ? 'load' : 'error');
            self._fire('loadend');
        }
        if (this._async) setTimeout(run, 0); else run();
    };

    BridgedRequest.prototype.abort = function () {
        this.readyState = 0;
        this._fire('abort');
    };

    BridgedRequest.prototype.getResponseHeader = function (name) {
        return this._request ? this._request.getResponseHeader(name) : null;
    };

    BridgedRequest.prototype.getAllResponseHeaders = function () {
        return this._request ? this._request.getAllResponseHeaders() : '';
    };

    window.XMLHttpRequest = function () {
        // Until a portal host is loaded the page keeps its own requests.
        return MyXMLHttpRequestHelper.doBlockChannels() ? new Native() : new BridgedRequest();
    };
}());
