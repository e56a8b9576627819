function greeting(name) {
    return "Hello, " + name + "! This app runs on the JavaScript runtime.";
}
