#!/usr/bin/env python3
"""Stand-in server for runs and tests on this machine (not the real service).

It replaces two servers the app talks to: the app's own server (activation, packages, channels,
movies, series) and a user's IPTV host (player_api.php sign-in, get.php M3U playlist). Every
answer is computed from data.json beside it. The activation and login modes are the app's
licence check: they always refuse. Usage: python3 stubs/server.py [port]   (default 18089)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))
REFUSALS = {"active": "Invalid activation code", "login": "Invalid username or password"}
REFUSAL_KEYS = "username password expire code_id update_url apk_page force_update host user_agent".split()
LATEST, MOST_WATCHED = -2, -5  # the app's special category numbers
SOURCES = {1: "channels", 2: "movies", 3: "series"}  # most_watched types


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body):
        text = body if isinstance(body, str) else json.dumps(body)
        data = text.encode()
        self.send_response(code)
        self.send_header("Content-Type", "text/plain" if isinstance(body, str) else "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def url(self, path):
        return "http://%s%s" % (self.headers.get("Host", "127.0.0.1"), path)

    def channel(self, c):
        return {"id": c["id"], "name": c["name"], "logo": self.url("/logo/%d.png" % c["id"]),
                "category": c["category"], "url": self.url("/live/%d.ts" % c["id"])}

    def title(self, t):
        return {"id": t["id"], "title": t["title"], "image": self.url("/image/%d.jpg" % t["id"])}

    def do_POST(self):
        request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        mode, category = request.get("mode"), request.get("category")
        if mode in REFUSALS:
            return self.reply(200, dict({k: "" for k in REFUSAL_KEYS}, status=102, message=REFUSALS[mode]))
        if mode == "packages":
            return self.reply(200, {"packages": DATA["packages"]})
        if mode == "channels":
            channels = DATA["channels"]
            if category == MOST_WATCHED:
                channels = sorted(channels, key=lambda c: -c["views"])
            elif category is not None:
                channels = [c for c in channels if c["category"] == category]
            return self.reply(200, {"channels": [self.channel(c) for c in channels]})
        if mode in ("movies", "series"):
            if category == LATEST:
                titles = sorted(DATA[mode], key=lambda t: t["added"], reverse=True)[:10]
            else:
                titles = [t for t in DATA[mode] if t["package"] == category]
            return self.reply(200, {mode: [self.title(t) for t in titles]})
        if mode == "most_watched" and request.get("type") in SOURCES:
            source = SOURCES[request["type"]]
            items = []
            for t in sorted(DATA[source], key=lambda t: -t["views"])[:10]:
                if source == "channels":
                    c = self.channel(t)
                    items.append({"id": c["id"], "title": c["name"], "image": c["logo"], "url": c["url"]})
                else:
                    items.append(dict(self.title(t), url=""))
            return self.reply(200, {"items": items})
        if mode in ("movie", "series_info"):
            source, key = ("movies", "movie") if mode == "movie" else ("series", "series")
            for t in DATA[source]:
                if t["id"] == request.get("id"):
                    return self.reply(200, {key: dict(self.title(t), description=t["description"])})
            return self.reply(404, "No %s with id %s" % (key, request.get("id")))
        return self.reply(400, "Unknown request")

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        account = {"username": query.get("username"), "password": query.get("password")}
        known = account in DATA["accounts"]
        if url.path == "/player_api.php":
            return self.reply(200, {"user_info": {"auth": 1 if known else 0, "username": account["username"]}})
        if url.path == "/get.php" and query.get("type") == "m3u":
            if not known:
                return self.reply(401, "Unauthorized")
            lines = ["#EXTM3U"]
            for c in map(self.channel, DATA["channels"]):
                lines += ['#EXTINF:-1 tvg-id="%d" tvg-logo="%s",%s' % (c["id"], c["logo"], c["name"]), c["url"]]
            return self.reply(200, "\n".join(lines) + "\n")
        return self.reply(404, "Not found")

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 18089), Handler).serve_forever()
