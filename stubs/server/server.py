#!/usr/bin/env python3
"""Stand-in for the app's server (the inf scripts /inf/serv_*.php and the API paths /v2/...).

The real server can't be had, so this small one answers every request the app makes, from the
data file beside it (data.json): users with accounts and balances, rooms, tags, themes, posters,
rank boards, armies, recharge products, medals, props, share settings and version info. Each
reply is worked out from the request: pages by startindex/recordnum, filters by tag, theme and
board, follow relations kept per user, login checked against the accounts, the signed-in user
read from uid + accessToken. It also answers small generated PNGs for /static/... and /images/...
and small pages for /h5/.... The licence bag path always refuses (HTTP 403), as a licence server
stand-in must. Python 3 standard library only.

Usage: python3 stubs/server/server.py [--port N] [--data FILE]
Port 0 (the default) picks a free port on 127.0.0.1; the server prints "PORT <n>" once it listens.
Point the app at it with -Dtutu.server=http://127.0.0.1:<n>.
"""
import argparse
import colorsys
import functools
import hashlib
import json
import os
import re
import struct
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlencode, urlsplit

NOT_SIGNED_IN = -10001
FAILED = -1
ALREADY = -770  # the app counts it as done: the relation is already as asked


class Fail(Exception):
    def __init__(self, message, code=FAILED):
        Exception.__init__(self, message)
        self.code = code


class Store:
    """The data set, with the in-memory state that requests change."""

    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            self.data = json.load(f)
        self.users = {u["uid"]: u for u in self.data["users"]}
        self.rooms = {r["roomid"]: r for r in self.data["rooms"]}
        self.gifts = {g["id"]: g for g in self.data["gifts"]}
        self.props = {p["id"]: p for p in self.data["props"]}
        self.armies = {a["id"]: a for a in self.data["armies"]}
        self.follows = set(tuple(f) for f in self.data["follows"])
        self.orders = {}
        self.punished = {}  # roomid -> {uid: type}
        self.activated = {}
        self.lock = threading.Lock()
        self.started = int(time.time() * 1000)


class Request:
    def __init__(self, store, params, base):
        self.store, self.params, self.base = store, params, base

    def int(self, name, default=None):
        v = self.params.get(name, "")
        if v == "":
            if default is None:
                raise Fail("缺少参数 " + name)
            return default
        try:
            return int(v)
        except ValueError:
            raise Fail("参数错误 " + name)

    def url(self, path):
        return self.base + path if path.startswith("/") else path

    def user(self, required=True):
        """The user whose uid and accessToken match, or None (a Fail when required)."""
        u = self.store.users.get(self.int("uid", 0))
        if u and self.params.get("accessToken") and self.params.get("accessToken") == u["accessToken"]:
            return u
        if required:
            raise Fail("登录已过期，请重新登录", NOT_SIGNED_IN)
        return None

    def page(self, items):
        start, num = max(0, self.int("startindex", 0)), max(1, min(100, self.int("recordnum", 20)))
        return items[start:start + num]


ROUTES = []


def route(pattern):
    def wrap(fn):
        ROUTES.append((re.compile(pattern + "$"), fn))
        return fn
    return wrap


# ---------------------------------------------------------------- rooms

def sorted_rooms(rooms):
    return sorted(rooms, key=lambda r: (-r["live"], -r["members"]))


def room_json(q, r, source, pos):
    tags = {t["id"]: t["title"] for t in q.store.data["tags"]}
    shown = [tags[t] for t in r["tags"] if t >= 3] or ["热门"]
    pk = r["pk"]
    return {"roomid": r["roomid"], "nickname": r["nickname"],
            "avatar": q.url("/static/avatar/%d.png" % r["roomid"]), "level_url": str(r["level"]),
            "member_num": str(r["members"]), "live_status": r["live"], "is_mobile": r["mobile"],
            "cornermarkid": r["corner"], "pkpower": pk["power"], "pkgrade": pk["grade"],
            "wintimes": pk["wins"], "pktype": pk["type"], "videopkwintimes": pk["videowins"],
            "pkgradeimage": q.url("/images/pk/grade_%d.png" % pk["grade"]), "extravalue": 0,
            "recommend": r.get("recommend", 0), "highrecommend": r.get("high", 0), "tag": shown[0],
            "interroomid": str(r["roomid"]), "familyname": r["family"], "familyagentname": r["agent"],
            "contextmap": {"source": source, "cal_rank": str(pos)},
            "framepiclist": [{"type": t, "url": q.url("/static/frame/%d_%d.png" % (r["roomid"], t))}
                             for t in r.get("frames", [])]}


def rooms_json(q, rooms, source, offset=0):
    return [room_json(q, r, source, offset + i) for i, r in enumerate(rooms)]


def theme_rooms(q, theme_id):
    return sorted_rooms([r for r in q.store.data["rooms"] if r["theme"] == theme_id])


@route(r"/v2/yrooms/tags")
def tags(q):
    return {"tag": q.store.data["tags"], "ver": q.store.data["tag_version"]}


@route(r"/v2/yrooms/posters")
def posters(q):
    tag_id = q.int("tag_id", 1)
    if tag_id not in [t["id"] for t in q.store.data["tags"]]:
        raise Fail("标签不存在")
    if tag_id != 1:
        rooms = sorted_rooms([r for r in q.store.data["rooms"] if tag_id in r["tags"]])
        start = q.int("startindex", 0)
        return {"tagRooms": rooms_json(q, q.page(rooms), "tag_%d" % tag_id, start)}
    # The category page: each theme with its first rooms; the last theme pages on by 20018.
    n = q.store.data["theme_preview"]
    themes = [{"theme_id": t["theme_id"], "name": t["name"],
               "roominfolist": rooms_json(q, theme_rooms(q, t["theme_id"])[:n], "theme_%d" % t["theme_id"])}
              for t in q.store.data["themes"]]
    link = lambda p: dict(p, backImage=q.url(p["backImage"]), newImage=q.url(p["newImage"]),
                          action=q.url(p["action"]))
    return {"themelist": themes, "poster": [link(p) for p in q.store.data["posters"]],
            "posters2": [link(p) for p in q.store.data["posters2"]],
            "contextMap": {"tabName": "1", "themes": ",".join(str(t["theme_id"]) for t in q.store.data["themes"])}}


@route(r"/v2/yrooms/theme/rooms")
def theme_more(q):
    theme_id = q.int("theme_id")
    if theme_id not in [t["theme_id"] for t in q.store.data["themes"]]:
        raise Fail("主题不存在")
    return {"entities": rooms_json(q, q.page(theme_rooms(q, theme_id)), "theme_%d" % theme_id,
                                   q.int("startindex", 0))}


@route(r"/inf/serv_get_refrooms\.php")
def ref_rooms(q):
    here = q.store.rooms.get(q.int("roomid", 0))
    mine = set(here["tags"]) if here else set()
    rooms = [r for r in q.store.data["rooms"] if r["live"] and (not here or r is not here)]
    rooms.sort(key=lambda r: (-len(mine & set(r["tags"])), -r["members"]))
    return {"rooms": rooms_json(q, q.page(rooms), "recommend", q.int("startindex", 0))}


@route(r"/v2/yrooms/(\d+)/attack")
def attack(q, room_id):
    me = q.user()
    room = q.store.rooms.get(int(room_id))
    target = q.store.users.get(q.int("fuid"))
    if room is None:
        raise Fail("房间不存在")
    if target is None:
        raise Fail("用户不存在")
    if target is me or target["uid"] == room["uid"]:
        raise Fail("不能对该用户使用")
    kind = q.int("type", 2)
    with q.store.lock:
        done = q.store.punished.setdefault(room["roomid"], {})
        if done.get(target["uid"]) == kind:
            raise Fail("该用户已被禁言" if kind == 1 else "该用户已被踢出房间")
        done[target["uid"]] = kind
    return {"message": ("已将%s禁言" if kind == 1 else "已将%s踢出房间") % target["nickname"]}


# ---------------------------------------------------------------- users

def relation(s, me, other):
    if me is None:
        return 0
    return (2 if (me, other) in s.follows else 0) | (1 if (other, me) in s.follows else 0)


def grade_info(q, score):
    """A level panel: grade g needs 1000 * g * g points; score is where the grade starts."""
    g = min(30, int((score / 1000) ** 0.5))
    up = 1000 * (g + 1) ** 2
    return {"image": q.url("/static/level/%d.png" % g), "next_image": q.url("/static/level/%d.png" % min(30, g + 1)),
            "score": 1000 * g * g, "score_up": up, "short_score": up - score, "grade": g}


def card_user(q):
    """The user a card request is about: fuid, else the signed-in user."""
    me = q.user(False)
    fuid = q.int("fuid", 0) or q.int("anchor_uid", 0) or (me["uid"] if me else 0)
    if not fuid:
        raise Fail("请先登录", NOT_SIGNED_IN)
    u = q.store.users.get(fuid)
    if u is None:
        raise Fail("用户不存在")
    return me, u


@route(r"/inf/serv_getprofile\.php")
def profile(q):
    me, u = card_user(q)
    s, uid = q.store, u["uid"]
    with s.lock:
        rel = relation(s, me["uid"] if me else None, uid)
        follow = sum(1 for a, b in s.follows if a == uid)
        fans = sum(1 for a, b in s.follows if b == uid)
    user = {"id": uid, "uid": uid, "nickname": u["nickname"], "avatar": q.url("/static/avatar/u%d.png" % uid),
            "gender": u["gender"], "displayid": u["displayid"], "followcount": follow, "fanscount": fans,
            "supportcount": u["supportcount"], "anchorlevel": u["anchorlevel"], "relation": rel,
            "followtype": u["followtype"], "followsource": u["followsource"], "army_id": u["army"]}
    for key in ("star", "flower"):
        if u["scores"].get(key):
            user[key + "_info"] = grade_info(q, u["scores"][key])
    own = me is u
    return {"user": user, "vip_status": u["vip_status"], "mobile": u["mobile"] if own else "",
            "v_url": q.url("/h5/vip/index.html?uid=%d" % uid)}


@route(r"/inf/serv_get_achievement_profile\.php")
def achievements(q):
    me, u = card_user(q)
    medals = {m["id"]: m for m in q.store.data["medals"]}
    data = {"rcv_medals": [{"id": i, "name": medals[i]["name"], "image": q.url("/static/medal/%d.png" % i)}
                           for i in u["medals"]],
            "gifts": [{"id": g, "name": q.store.gifts[g]["name"], "image": q.url("/static/gift/%d.png" % g), "count": n}
                      for g, n in u["gifts"]]}
    for key in ("beauty", "affinity", "wealth", "flower", "anchor", "garden"):
        if u["scores"].get(key):
            data[key + "_info"] = grade_info(q, u["scores"][key])
    army = q.store.armies.get(u["army"])
    if army:
        data.update(army_name=army["name"], army_level=str(army["level"]), army_role=str(u["army_role"]),
                    army_id=str(army["id"]), badge_url=q.url("/static/badge/%d.png" % army["level"]))
    return {"data": data}


@route(r"/inf/serv_user_attention\.php")
def attention(q):
    me = q.user()
    other = q.int("fuid")
    kind = q.int("type")
    if other not in q.store.users:
        raise Fail("用户不存在")
    if other == me["uid"]:
        raise Fail("不能关注自己")
    if kind not in (1, 2):
        raise Fail("参数错误 type")
    pair = (me["uid"], other)
    with q.store.lock:
        if (pair in q.store.follows) == (kind == 1):
            raise Fail("已经关注过了" if kind == 1 else "还没有关注", ALREADY)
        if kind == 1:
            q.store.follows.add(pair)
        else:
            q.store.follows.discard(pair)
    return {"message": "关注成功" if kind == 1 else "已取消关注"}


@route(r"/inf/serv_getprop_shall\.php")
def props(q):
    me, u = card_user(q)
    s = q.store
    day = 86400000
    prop = lambda i, days: {"id": i, "name": s.props[i]["name"], "image": q.url("/static/prop/%d.png" % i),
                            "expire": s.started + days * day}
    wards = []
    for i, guard, days in u["props"]["ward"]:
        g = s.users[guard]
        wards.append(dict(prop(i, days), uid=guard, nickname=g["nickname"],
                          avatar=q.url("/static/avatar/u%d.png" % guard)))

    def medals(kind):
        return [{"id": m["id"], "name": m["name"], "image": q.url("/static/medal/%d.png" % m["id"]),
                 "status": 1 if m["id"] in u["medals"] else 0} for m in s.data["medals"] if m["kind"] == kind]
    anchor, user = medals("anchor"), medals("user")
    lit = lambda ms: sum(m["status"] for m in ms)
    return {"ward_switch": u["ward_switch"], "anchor_medal": anchor, "user_medal": user, "wardProps": wards,
            "vehicleProps": [prop(i, d) for i, d in u["props"]["car"]],
            "luckNumberProps": [prop(i, d) for i, d in u["props"]["number"]],
            "manageRooms": [{"id": r, "name": s.rooms[r]["nickname"], "image": q.url("/static/avatar/%d.png" % r),
                             "expire": 0} for r in u["manage"]],
            "anchor_level_url": q.url("/static/level/%d.png" % u["anchorlevel"]),
            "user_level_url": q.url("/static/level/%d.png" % u["level"]),
            "usermedal_totalstatus": 1 if lit(user) == len(user) else 0,
            "anchor_medal_num": lit(anchor), "user_medal_num": lit(user)}


@route(r"/inf/serv_login\.php")
def login(q):
    account, password = q.params.get("account", ""), q.params.get("password", "")
    if not account or not password:
        raise Fail("请输入账号和密码")
    for u in q.store.data["users"]:
        if u["account"] == account and u["password"] == password:
            return {"message": "登录成功", "uid": u["uid"], "accessToken": u["accessToken"], "nickname": u["nickname"],
                    "avatar": q.url("/static/avatar/u%d.png" % u["uid"])}
    raise Fail("账号或密码错误")


@route(r"/inf/serv_activate\.php")
def activate(q):
    me = q.user()
    with q.store.lock:
        first = me["uid"] not in q.store.activated
        q.store.activated.setdefault(me["uid"], int(time.time()))
    return {"message": "激活成功" if first else "已激活"}


@route(r"/v2/homepage/versionInfo")
def version(q):
    v = q.store.data["version"]
    asked = q.params.get("version") or q.params.get("ver") or ""
    key = lambda t: [int(x) for x in re.findall(r"\d+", t)]
    newer = bool(asked) and key(asked) < key(v["latest"])
    return {"is_new_android": "1" if newer else "0", "version": v["latest"], "url": q.url(v["url"]), "note": v["note"]}


@route(r"/v2/share/multisetting")
def share(q):
    return {"data": {k: [dict(e, url=q.url(e["url"]), icon=q.url(e["icon"])) for e in v]
                     for k, v in q.store.data["share"].items()}}


# ---------------------------------------------------------------- money

@route(r"/inf/serv_getsysproducts\.php")
def sys_products(q):
    me = q.user()
    return {"money": me["money"], "diamond": me["diamond"], "convert": q.store.data["convert"]}


@route(r"/v2/pay/product/newApp")
def products(q):
    return {"variableProductsInfos": [
        {"price": p["price"], "money": p["money"], "moneyPic": q.url("/static/recharge/%d.png" % p["price"]),
         "custom": False, "channels": [{"productId": i, "type": t} for i, t in p["channels"]]}
        for p in q.store.data["products"]]}


@route(r"/v2/pay/order")
def order(q):
    me = q.user()
    kind, product_id, price = q.int("type"), q.int("productId"), q.int("price")
    product = next((p for p in q.store.data["products"] if [product_id, kind] in p["channels"]), None)
    if product is None:
        raise Fail("不支持该支付方式")
    if product["price"] != price:
        raise Fail("商品价格有误")
    with q.store.lock:
        order_id = "TT%s%04d" % (time.strftime("%Y%m%d%H%M%S"), len(q.store.orders) + 1)
        info = {"orderid": order_id, "uid": me["uid"], "productid": product_id, "paytype": kind,
                "price": price, "money": product["money"]}
        q.store.orders[order_id] = dict(info, status="unpaid")
    text = urlencode(info)
    return {"orderid": order_id, "payinfo": text + "&sign=" + hashlib.md5(text.encode()).hexdigest()}


# ---------------------------------------------------------------- ranks and armies

@route(r"/v2/homepage/ranks/rankDef")
def rank_def(q):
    return {"boards": q.store.data["rank_boards"]}


@route(r"/v2/homepage/ranks/rankInfo")
def rank_info(q):
    category, sub = q.int("category"), q.int("subcategory")
    board = next((b for b in q.store.data["rank_boards"] if b["id"] == category), None)
    subs = [x["id"] for x in board["subboards"]] if board else []
    if sub not in subs:
        raise Fail("榜单不存在")
    col = subs.index(sub)
    rooms = sorted(q.store.data["rooms"], key=lambda r: -r["rank"][str(category)][col])
    items = []
    for r in q.page(rooms):
        gift = q.store.gifts[r["gift"]]
        g = {"giftname": gift["name"], "giftimageurl": q.url("/static/gift/%d.png" % gift["id"])}
        top = dict(g, type=1, uid=r["uid"], roomid=r["roomid"], nickname=r["nickname"],
                   avatarurl=q.url("/static/avatar/%d.png" % r["roomid"]),
                   levelimageurl=q.url("/static/level/%d.png" % r["level"]), count=r["rank"][str(category)][col])
        # The top senders: each fan gave a share (percent) of the ranked count.
        fans = [dict(g, type=2, uid=u, roomid=0, nickname=q.store.users[u]["nickname"],
                     avatarurl=q.url("/static/avatar/u%d.png" % u),
                     levelimageurl=q.url("/static/level/%d.png" % q.store.users[u]["level"]), count=top["count"] * pc // 100)
                for u, pc in sorted(r["fans"], key=lambda f: -f[1])]
        items.append({"topitem": top, "subitems": fans})
    return {"items": items}


@route(r"/inf/serv_getfamilyboard\.php")
def army_board(q):
    d = q.store.data
    kind = q.int("type", 0)
    if kind not in (0, 1, 2, 3):
        raise Fail("榜单不存在")
    area, rank, when = q.int("area", 0), q.int("rank", 0), q.int("time", 0)
    times = d["army_times"] if kind == 0 else []
    if not (0 <= area < len(d["army_areas"]) and 0 <= rank < len(d["army_ranks"]) and (not times or 0 <= when < len(times))):
        raise Fail("筛选条件有误")
    low, high = d["army_ranks"][rank][1:]
    value = {0: lambda a: a["day"][when], 1: lambda a: a["total"],
             2: lambda a: a["week"][0], 3: lambda a: a["week"][1]}[kind]
    armies = [a for a in d["armies"] if (area == 0 or a["area"] == area) and low <= a["level"] <= high]
    armies.sort(key=lambda a: -value(a))
    out = []
    for i, a in enumerate(armies):
        room = q.store.rooms[a["roomid"]]
        out.append({"id": a["id"], "rank": i + 1, "armyname": a["name"], "armylevel": a["level"],
                    "badgeurl": q.url("/static/badge/%d.png" % a["level"]),
                    "armyiconurl": q.url("/static/army/%d.png" % a["id"]), "roomid": room["roomid"],
                    "nickname": room["nickname"], "anchorurl": q.url("/static/avatar/%d.png" % room["roomid"]),
                    "convalue": value(a)})
    return {"armylist": out, "arealist": d["army_areas"], "ranklist": [r[0] for r in d["army_ranks"]],
            "timelist": times}


# ---------------------------------------------------------------- files

@functools.lru_cache(maxsize=512)
def png(path):
    """A small PNG: one solid shape (a disc, or a band for posters) in a colour taken from the path."""
    r, g, b = (int(c * 255) for c in colorsys.hsv_to_rgb((zlib.crc32(path.encode()) % 360) / 360.0, 0.55, 0.85))
    w, h = (240, 96) if "/poster/" in path else (64, 64)
    rows = bytearray()
    for y in range(h):
        rows.append(0)
        for x in range(w):
            inside = w != h or (x - 31.5) ** 2 + (y - 31.5) ** 2 <= 31 ** 2
            rows += bytes((r, g, b, 255)) if inside else b"\0\0\0\0"

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(bytes(rows))) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    store = None

    def log_message(self, *args):
        pass

    def send(self, status, body, kind):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, status, obj):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            params.update(parse_qsl(self.rfile.read(length).decode("utf-8", "replace"), keep_blank_values=True))
        if path == "/v2/sdk/cert/licbag":
            return self.send(403, "许可证服务拒绝了请求".encode("utf-8"), "text/plain; charset=utf-8")
        if path.startswith(("/static/", "/images/")):
            return self.send(200, png(path), "image/png")
        if path.startswith("/h5/"):
            page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>兔兔</title></head>" \
                   "<body><h3>兔兔</h3><p>%s</p></body></html>" % path
            return self.send(200, page.encode("utf-8"), "text/html; charset=utf-8")
        base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
        for pattern, fn in ROUTES:
            m = pattern.match(path)
            if m:
                try:
                    reply = {"statuscode": 0, "message": ""}
                    reply.update(fn(Request(self.store, params, base), *m.groups()))
                except Fail as e:
                    reply = {"statuscode": e.code, "message": str(e)}
                return self.send_json(200, reply)
        self.send_json(404, {"statuscode": -404, "message": "接口不存在"})


class Server(ThreadingHTTPServer):
    daemon_threads = True
    request_queue_size = 64  # the app loads many images at once


def main():
    ap = argparse.ArgumentParser(description="Stand-in server for the app")
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = ap.parse_args()
    Handler.store = Store(args.data)
    server = Server(("127.0.0.1", args.port), Handler)
    print("PORT %d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
