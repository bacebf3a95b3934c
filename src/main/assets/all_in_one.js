// Speed script put into game pages: while enabled, timers fire and clocks run `speed` times as fast.
(function (w) {
    if (w.setSpeed) return;
    var speed = 1, enabled = false;
    var rate = function () { return enabled && speed > 0 ? speed : 1; };
    var nativeSetTimeout = w.setTimeout, nativeSetInterval = w.setInterval;
    var nativeDateNow = Date.now, NativeDate = Date;
    var perf = w.performance, nativePerfNow = perf && perf.now ? perf.now.bind(perf) : null;
    // each clock keeps a base so that changing the speed never makes time jump back
    function clock(source) {
        var realBase = source(), fakeBase = realBase;
        return {
            now: function () { return fakeBase + (source() - realBase) * rate(); },
            rebase: function () { var n = this.now(); realBase = source(); fakeBase = n; }
        };
    }
    var dateClock = clock(nativeDateNow), perfClock = nativePerfNow ? clock(nativePerfNow) : null;
    function rebase() { dateClock.rebase(); if (perfClock) perfClock.rebase(); }
    w.setTimeout = function (fn, delay) {
        var args = Array.prototype.slice.call(arguments, 2);
        return nativeSetTimeout.apply(w, [fn, (delay || 0) / rate()].concat(args));
    };
    w.setInterval = function (fn, delay) {
        var args = Array.prototype.slice.call(arguments, 2);
        return nativeSetInterval.apply(w, [fn, (delay || 0) / rate()].concat(args));
    };
    var fakeNow = function () { return Math.floor(dateClock.now()); };
    w.Date = function () {
        if (!(this instanceof w.Date)) return new NativeDate(fakeNow()).toString();
        if (arguments.length === 0) return new NativeDate(fakeNow());
        return new (Function.prototype.bind.apply(NativeDate, [null].concat(Array.prototype.slice.call(arguments))))();
    };
    w.Date.prototype = NativeDate.prototype;
    w.Date.now = fakeNow; w.Date.UTC = NativeDate.UTC; w.Date.parse = NativeDate.parse;
    if (perfClock) perf.now = function () { return perfClock.now(); };
    w.setSpeed = function (x) { rebase(); speed = Number(x) || 1; };
    w.setEnable = function (b) { rebase(); enabled = !!b; };
})(window);
