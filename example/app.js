// The example app: loads a child script, keeps a handler for uncaught errors and greets the user.
kony.lang.setUncaughtExceptionHandler(function (e) {
    alert("Something went wrong: " + e.message);
});
importScripts("./lib/greeting.js");
alert(greeting("world"));
