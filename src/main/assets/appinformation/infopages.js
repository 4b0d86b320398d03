// The information / terms pages' script (infopages.html).
var current = -1;       // index of the page shown
var offlineShown = false;
var devShare = null;    // the user's choice, once a page has asked for it
var pending = [];

// One app URL at a time: a second location change at once would cancel the first.
function send(url) {
  pending.push(url);
  if (pending.length === 1) {
    sendFirst();
  }
}

function sendFirst() {
  location.href = pending[0];
  setTimeout(function () {
    pending.shift();
    if (pending.length > 0) {
      sendFirst();
    }
  }, 100);
}

function byId(id) {
  return document.getElementById(id);
}

function show(n) {
  var page = scenes.online[n];
  var last = n === scenes.online.length - 1;
  current = n;
  offlineShown = false;
  send('page://' + n);
  byId('caption').textContent = page.caption || '';
  byId('message').style.display = 'none';
  byId('frame').style.display = 'block';
  byId('frame').src = page.url;
  var policy = byId('policy');
  policy.style.display = page.policy_url ? 'inline-block' : 'none';
  policy.href = page.policy_url || '';
  // devShare true: the page asks whether usage data may be sent (checked at first); the answer
  // goes back with exit://.
  if (page.devShare) {
    if (devShare === null) {
      devShare = true;
    }
    byId('shareCheck').checked = devShare;
    byId('share').style.display = 'block';
  } else {
    byId('share').style.display = 'none';
  }
  byId('next').textContent = last ? (page.exitCaption || scenes['default'].exitCaption)
      : (page.btnCaption || scenes['default'].btnCaption);
}

// Called by the activity when a load fails: the page's offline copy, else a message. The query
// keeps the activity from stopping the copy as an HTML load that is no page's own url.
function offline() {
  if (current < 0 || offlineShown) {
    return;
  }
  offlineShown = true;
  var page = scenes.online[current];
  if (page.offline_url) {
    byId('frame').src = page.offline_url + '?offline';
  } else {
    byId('frame').style.display = 'none';
    byId('message').style.display = 'block';
  }
}

byId('shareCheck').onchange = function () {
  devShare = byId('shareCheck').checked;
};

byId('next').onclick = function () {
  if (current === scenes.online.length - 1) {
    send('exit://' + (devShare === null ? '' : 'isDevShare=' + devShare));
  } else {
    send('read://');
    show(current + 1);
  }
};

// The activity injects scenes on each resource load (this script's is the first the page can
// see), so it may come a little after this runs: wait for it.
(function start() {
  if (typeof scenes === 'undefined' || !scenes.online || scenes.online.length === 0) {
    setTimeout(start, 50);
    return;
  }
  show(0);
})();
