// Hook of the session log viewer: an application may replace this file to add its own cells to
// the row of each state.
function appSpecificState(stateRoot, row) {
}
