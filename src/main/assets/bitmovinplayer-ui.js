// The default web UI: a control bar that plays and pauses, shows the time and the duration and
// seeks. It drives the player through the bridge that the UI controller adds as
// window.playerUiBridge, and receives the app's custom messages through
// window.bitmovin.customMessageHandler.triggerMessage.
(function () {
  var bridge = window.playerUiBridge;

  // The app's messages go to the callback registered for their name with on(name, callback).
  window.bitmovin = window.bitmovin || {};
  window.bitmovin.customMessageHandler = {
    callbacks: {},
    on: function (name, callback) {
      this.callbacks[name] = callback;
    },
    triggerMessage: function (name, data) {
      var callback = this.callbacks[name];
      if (callback) {
        callback(data);
      }
    }
  };

  function element(tag, className) {
    var e = document.createElement(tag);
    e.className = className;
    return e;
  }

  function format(seconds) {
    if (!isFinite(seconds) || seconds < 0) {
      return '--:--';
    }
    var s = Math.floor(seconds);
    return Math.floor(s / 60) + ':' + ('0' + (s % 60)).slice(-2);
  }

  var bar = element('div', 'ui-controlbar');
  var playButton = element('button', 'ui-play');
  var time = element('span', 'ui-time');
  var seekBar = element('input', 'ui-seekbar');
  var duration = element('span', 'ui-duration');
  seekBar.type = 'range';
  seekBar.min = 0;
  seekBar.max = 1000;
  bar.appendChild(playButton);
  bar.appendChild(time);
  bar.appendChild(seekBar);
  bar.appendChild(duration);
  document.body.appendChild(bar);

  var seeking = false;

  function update() {
    var current = bridge.getCurrentTime();
    var total = bridge.getDuration();
    var seekable = total > 0 && isFinite(total);
    playButton.textContent = bridge.isPlaying() ? 'Pause' : 'Play';
    time.textContent = format(current);
    duration.textContent = format(total);
    seekBar.disabled = !seekable;
    if (seekable && !seeking) {
      seekBar.value = Math.round(current / total * 1000);
    }
  }

  playButton.onclick = function () {
    if (bridge.isPlaying()) {
      bridge.pause();
    } else {
      bridge.play();
    }
    update();
  };
  seekBar.oninput = function () {
    seeking = true;
  };
  seekBar.onchange = function () {
    seeking = false;
    bridge.seek(seekBar.value / 1000 * bridge.getDuration());
    update();
  };

  update();
  setInterval(update, 250);
  bridge.setUiSizes(0, bar.offsetHeight);
  bridge.uiReady();
})();
