// Shows the states of one call: turn, what the caller said, the form in focus and the prompts.
function showCall(island) {
  var table = document.createElement('table');
  var head = table.insertRow(-1);
  var titles = ['turn', 'caller said', 'form in focus', 'prompts'];
  for (var t = 0; t < titles.length; t++) head.insertCell(-1).textContent = titles[t];
  var states = island.getElementsByTagName('state');
  for (var i = 0; i < states.length; i++) {
    var root = childrenNamed(states[i], 'root')[0];
    if (!root) continue;
    var app = firstPath(root, 'app');
    var texts = firstPath(app, 'state/nlp') ? firstPath(app, 'state/nlp').getElementsByTagName('text') : [];
    var focus = '';
    var forms = childrenNamed(app, 'form');
    for (var f = 0; f < forms.length; f++)
      if (firstPath(forms[f], 'state') && firstPath(forms[f], 'state').getAttribute('focus') == 'true') focus = forms[f].getAttribute('id');
    var prompts = childrenNamed(firstPath(app, 'state/response'), 'prompt');
    var said = [];
    for (var p = 0; p < prompts.length; p++) said.push(textOf(prompts[p]));
    var row = table.insertRow(-1);
    row.insertCell(-1).textContent = states[i].getAttribute('id');
    row.insertCell(-1).textContent = texts.length ? textOf(texts[0]) : '';
    row.insertCell(-1).textContent = focus;
    row.insertCell(-1).textContent = said.join(' ');
    appSpecificState(root, row);
  }
  document.body.appendChild(table);
}
