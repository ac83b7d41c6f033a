"""Stand-in for the A/B test server: answers the abtestUrl request from abtest_data.json.

It checks app_sign, the MD5 of the string the client signs with the app's key, and returns the
configs of only the scenes named in scene_id that the data file holds."""
import hashlib
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "abtest_data.json")) as f:
    APPS = json.load(f)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        app = APPS.get(request.get("app_id"))
        scene_id = request.get("scene_id", "")
        signed = "experiment_id=%s&scene_id=%s&uid=%s&key=%s" % (
            request.get("experiment_id", ""), scene_id, request.get("uid", ""), app["key"] if app else "")
        if app is None or request.get("app_sign") != hashlib.md5(signed.encode()).hexdigest():
            answer = {"retcode": -100, "message": "app_sign is invalid", "data": None}
        else:
            scenes = [s for s in scene_id.split(",") if s in app["scenes"]]
            answer = {"retcode": 0, "message": "OK",
                      "data": [{"configId": s, "configs": app["scenes"][s]} for s in scenes]}
        body = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 18090), Handler).serve_forever()
