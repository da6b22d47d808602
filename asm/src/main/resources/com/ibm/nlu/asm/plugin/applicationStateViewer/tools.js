// Helpers of the session log viewer.
function childrenNamed(node, name) {
  var result = [];
  for (var c = node ? node.firstChild : null; c; c = c.nextSibling)
    if (c.nodeName && c.nodeName.toLowerCase() == name.toLowerCase()) result.push(c);
  return result;
}
function firstPath(node, path) {
  var names = path.split('/');
  for (var i = 0; node && i < names.length; i++) node = childrenNamed(node, names[i])[0];
  return node;
}
function textOf(node) {
  return node ? (node.textContent || '').replace(/\s+/g, ' ').trim() : '';
}
