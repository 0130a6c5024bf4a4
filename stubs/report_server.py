# Stand-in for the reporting server: prints each report with its token.
from http.server import *
import json

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        token = self.headers.get("Authorization", "")[7:]
        report = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        print(token, report, flush=True)
        self.send_response(201 if token and report.get("text", "").strip() else 400)
        self.end_headers()

print("Listening", flush=True)
HTTPServer(("localhost", 8765), Handler).serve_forever()
