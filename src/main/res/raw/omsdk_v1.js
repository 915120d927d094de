// Stand-in for the Open Measurement SDK's service script: it keeps the calls it is given.
var omidBridge = { calls: [] };
['init', 'publishLoadedEvent', 'publishMediaEvent', 'setNativeViewHierarchy', 'setDeviceVolume'].forEach(function (name) {
  omidBridge[name] = function () { omidBridge.calls.push([name].concat([].slice.call(arguments))); };
});
