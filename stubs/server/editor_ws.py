"""STAND-IN, NOT THE REAL EDITOR: the DA tracker's visual A/B editor, a host program that the app's ViewCrawler /
EditorConnection reach by websocket (ws://<store server>/da/editor/<mode>/<token>). Python standard library only;
store_server.py hands it the upgraded connection.

What it does, as an editor user would: each "snapshot_response" the app sends (screenshot and visible text views) is
answered with a "version" message whose visual config changes the text and colour of the first text view of that
snapshot; "heart_beat", "debug" and "version_change" messages are counted. Counts: STATS["editor"] in GET /__stats
(open, close, and one per message type received).
"""
import base64, hashlib, json, struct

GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
EDITED_TEXT = "编辑器改过的文字"


def send_frame(wfile, opcode, payload=b""):
    head = bytes([0x80 | opcode])
    n = len(payload)
    head += bytes([n]) if n < 126 else bytes([126]) + struct.pack(">H", n) if n < 65536 else bytes([127]) + struct.pack(">Q", n)
    wfile.write(head + payload)
    wfile.flush()


def read_frame(rfile):
    """(opcode, payload) of one frame from the client (always masked), or (None, b"") when the socket ends."""
    head = rfile.read(2)
    if len(head) < 2:
        return None, b""
    n = head[1] & 0x7F
    if n == 126:
        n = struct.unpack(">H", rfile.read(2))[0]
    elif n == 127:
        n = struct.unpack(">Q", rfile.read(8))[0]
    mask = rfile.read(4) if head[1] & 0x80 else b"\0\0\0\0"
    data = rfile.read(n)
    return head[0] & 0x0F, bytes(b ^ mask[i % 4] for i, b in enumerate(data))


def answer(msg):
    """The editor's answer to one app message, or None."""
    if msg.get("type") != "snapshot_response":
        return None
    payload = msg.get("payload") or {}
    views = payload.get("views") or []
    if not views:
        return None
    return {"type": "version", "payload": {"pageUniqueId": payload.get("pageUniqueId", ""), "views": [
        {"viewId": views[0]["viewId"], "property": {"text": EDITED_TEXT, "textColor": "rgba(255,0,0,255)"}}]}}


def serve(handler, stats):
    """Upgrades the request of a BaseHTTPRequestHandler and talks to the app until either side closes."""
    key = handler.headers.get("Sec-WebSocket-Key", "")
    accept = base64.b64encode(hashlib.sha1((key + GUID).encode()).digest()).decode()
    handler.send_response(101, "Switching Protocols")
    handler.send_header("Upgrade", "websocket")
    handler.send_header("Connection", "Upgrade")
    handler.send_header("Sec-WebSocket-Accept", accept)
    handler.end_headers()
    handler.wfile.flush()
    handler.close_connection = True
    stats["open"] += 1
    while True:
        opcode, data = read_frame(handler.rfile)
        if opcode is None or opcode == 0x8:                       # end or close
            stats["close"] += 1
            if opcode == 0x8:
                send_frame(handler.wfile, 0x8, data[:2])
            return
        if opcode == 0x9:                                          # ping
            send_frame(handler.wfile, 0xA, data)
        elif opcode == 0x1:
            try:
                msg = json.loads(data.decode("utf-8"))
            except ValueError:
                stats["undecoded"] += 1
                continue
            stats[str(msg.get("type"))] += 1
            reply = answer(msg)
            if reply:
                send_frame(handler.wfile, 0x1, json.dumps(reply, ensure_ascii=False).encode("utf-8"))
