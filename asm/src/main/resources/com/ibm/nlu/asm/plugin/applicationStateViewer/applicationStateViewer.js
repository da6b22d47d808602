// Viewer of a session log page written by LoggerPlugin: the page holds the dialog states in a
// hidden XML island; this script shows one row per turn.
document.write('<link rel="stylesheet" type="text/css" href="../xvt.css">');
document.write('<script src="../tools.js"></script>');
document.write('<script src="../call.js"></script>');
document.write('<script src="../appSpecificStateViewer.js"></script>');
window.onload = function () {
  showCall(document.getElementById('xmlDoc'));
};
