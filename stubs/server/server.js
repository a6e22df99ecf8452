// Stand-in for the app's news CMS server, which can't be had here: a small in-memory server
// (Node 20 built-ins only) serving channel lists, detail JSON, column texts, member accounts,
// likes, favourites, history, comments, search, hot words and statistics records.
// Seed data comes from data.json next to this file; everything members do is kept in memory.
// Run: node stubs/server/server.js   (env PORT, default 8321; listens on 127.0.0.1)
'use strict';
const http = require('http');
const { URL } = require('url');
const fs = require('fs');
const crypto = require('crypto');

const PORT = Number(process.env.PORT) || 8321;
const HOST = `http://127.0.0.1:${PORT}`;
const D = JSON.parse(fs.readFileSync(`${__dirname}/data.json`, 'utf8').split('{host}').join(HOST));
const items = new Map(D.items.map(it => [it.id, Object.assign(it, { hits: Number(it.hitcount) || 0 })]));
const channels = new Map(D.channels.map(c => [c.catalogId, c]));

// ---------- in-memory state ----------
const members = [];          // {userID, userName, mobile, email, pwd, nickName, realName, gender, logoFile, likes, favorites, history}
const tokens = new Map();    // access_token -> member
const codes = new Map();     // "<actionType>:<mobile|email>" -> code
const resets = new Map();    // requestId -> mobile (after E10 verify)
const comments = [];         // {id, relaID, member, content, addTime}
const searches = new Map();  // word -> {count, last}
const stats = [];            // statistics SDK records
const files = new Map();     // "/avatar/..." -> {type, data}
let nextUserID = 1001, nextCommentID = 1, nextFile = 1;

// ---------- helpers ----------
const two = n => String(n).padStart(2, '0');
const fmt = (d = new Date()) =>
    `${d.getFullYear()}-${two(d.getMonth() + 1)}-${two(d.getDate())} ${two(d.getHours())}:${two(d.getMinutes())}:${two(d.getSeconds())}`;
const int = (v, d) => (/^\d+$/.test(v || '') ? Number(v) : d);
const MOBILE = /^1\d{10}$/, EMAIL = /^[^@\s]+@[^@\s]+\.[^@\s]+$/, PWD = /^[a-zA-Z0-9]{8,16}$/;

const ok = (data = null, message = '操作成功') => ({ status: '1', message, data });
const fail = message => ({ status: '0', message, data: null });
const NEED_LOGIN = { status: '401', message: '登录已失效，请重新登录', data: null };
const LABEL = {
    userName: '账号', password: '密码', mobile: '手机号', email: '邮箱', code: '验证码', oldPassword: '旧密码',
    newPassword: '新密码', confirmNewPassword: '确认密码', CmntContent: '评论内容',
};
// 第一个为空的参数 → status 0（中文提示）；全部齐全时返回 undefined
const missing = (q, ...names) => {
    const n = names.find(k => !(q[k] || '').trim());
    return n && fail(LABEL[n] ? `请输入${LABEL[n]}` : `缺少参数${n}`);
};
class Raw { constructor(type, data) { this.type = type; this.data = data; } }

// ---------- content shapes ----------
const cat = it => channels.get(it.catalogId) || { catalogName: '', jsonLink: '' };
const innerCode = it => `0001${String(it.catalogId).padStart(4, '0')}`;
const pageLink = id => `${HOST}/page/${id}.html`;

const channelBean = c => ({
    catalogId: c.catalogId, catalogName: c.catalogName, childCount: '0', contentType: c.contentType || '',
    intro: c.intro || '', jsonLink: c.jsonLink, logoFile: c.logoFile || '', url: c.url || '', alias: c.alias || '',
});

const news = it => ({
    id: it.id, title: it.title, contentType: it.contentType, jsonLink: it.jsonLink, url: it.url || '',
    logoFile: it.logoFile || '', time: it.time, publishDate: it.time, modifyTime: it.time, tag: it.tag || '',
    topFlag: it.topFlag || '0', interviewStatus: it.interviewStatus || '', catalogID: it.catalogId,
    catalogName: cat(it).catalogName, catalogInnerCode: innerCode(it), duration: it.duration ?? '0',
    videoPath: it.videoPath || '', audioPath: it.audioPath || '', fileName: it.title, summary: it.summary || '',
    source: it.source || '', author: it.author || '', hitcount: String(it.hits), editor: '', content: '',
    extend: '', indexEnable: 'Y', keyword: '', siteID: D.site.siteId, status: '30',
});

const contentBean = it => ({
    contentId: it.id, title: it.title, subTitle: '', summary: it.summary || '',
    content: it.content || `<p>${it.summary || ''}</p>`, author: it.author || '', source: it.source || '', edit: it.edit || '',
    time: it.time, publishDate: it.time, tag: it.tag || '', keywords: (it.tag || '').replace(/^,|,$/g, ''),
    link: pageLink(it.id), logoFile: it.logoFile || '', hitcount: String(it.hits), videoPath: it.videoPath || '',
    videoPathMobile: it.videoPath || '', audioPath: it.audioPath || '', interviewIntro: it.interviewIntro || '',
    catalogName: cat(it).catalogName, catalogId: it.catalogId, catalogInnerCode: innerCode(it),
    catalogJsonLink: cat(it).jsonLink, catalogLogo: '', catalogUrl: '', contentType: it.contentType, contributeUID: '',
    declare: '', jsonLink: it.jsonLink, topflag: it.topFlag || '0',
});

// 相关内容：同栏目的其它条目（最多4条）
const related = it => (cat(it).items || []).filter(id => id !== it.id).slice(0, 4).map(id => news(items.get(id)));

function detail(it) {
    it.hits++;
    const head = { catalogId: it.catalogId, catalogName: cat(it).catalogName, intro: '', logoFile: '' };
    if (it.contentType === 'Image') {
        const list = (it.images || []).map(([imagepath, info], i) => ({ imagepath, info, name: String(i + 1) }));
        return { ...head, content: { ...contentBean(it), list } };
    }
    return { ...head, content: contentBean(it), list: related(it), videoGroups: (it.videoGroup || []).map(id => news(items.get(id))) };
}

// JSON 列表分页（pageIndex 从 1 开始，appNextPageUrl 指向下一页）
function listPage(ids, n, urlOf, banner = []) {
    const size = D.pageSize, more = n * size < ids.length;
    return {
        data: ids.slice((n - 1) * size, n * size).map(id => news(items.get(id))), pageIndex: n, pageSize: size,
        total: ids.length, useTime: 0.001, isMore: more, appNextPageUrl: more ? urlOf(n + 1) : '',
        imagePlayerList: n === 1 ? banner.map(id => news(items.get(id))) : [],
    };
}

// 接口列表分页（pageIndex 从 0 开始）
function page0(ids, q) {
    const i = int(q.pageIndex, 0), s = Math.max(1, int(q.pageSize, 20));
    return {
        data: ids.slice(i * s, i * s + s).map(id => news(items.get(id))), pageIndex: i, pageSize: s,
        total: ids.length, useTime: 0.001, isMore: (i + 1) * s < ids.length, appNextPageUrl: '', imagePlayerList: [],
    };
}

const html = (title, body) => `<!DOCTYPE html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1"><title>${title}</title>
<script>function closeAudio(){} function playAudio(){}</script></head>
<body style="font-family:sans-serif;padding:12px"><h2>${title}</h2>${body}</body></html>`;

// ---------- generated media ----------
const CRC = Array.from({ length: 256 }, (_, n) => {
    for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1;
    return n >>> 0;
});
const crc32 = buf => { let c = ~0; for (const b of buf) c = CRC[(c ^ b) & 255] ^ (c >>> 8); return ~c >>> 0; };
const u32 = v => { const b = Buffer.alloc(4); b.writeUInt32BE(v >>> 0); return b; };
const chunk = (type, data) => { const td = Buffer.concat([Buffer.from(type), data]); return Buffer.concat([u32(data.length), td, u32(crc32(td))]); };
const PALETTE = [[211, 47, 47], [25, 118, 210], [56, 142, 60], [245, 124, 0], [123, 31, 162],
    [0, 151, 167], [194, 24, 91], [93, 64, 55], [69, 90, 100], [175, 180, 43]];
const pngs = new Map();

// 纯色 PNG（320x180 RGB），zlib 数据用未压缩的 deflate 块写出
function png(n) {
    if (pngs.has(n)) return pngs.get(n);
    const W = 320, H = 180, rgb = PALETTE[n % PALETTE.length], row = Buffer.alloc(1 + W * 3);
    for (let x = 0; x < W; x++) row.set(rgb, 1 + x * 3);
    const raw = Buffer.concat(Array(H).fill(row)), z = [Buffer.from([0x78, 0x01])];
    for (let i = 0; i < raw.length; i += 65535) {
        const part = raw.subarray(i, i + 65535), h = Buffer.alloc(5);
        h[0] = i + 65535 >= raw.length ? 1 : 0;
        h.writeUInt16LE(part.length, 1);
        h.writeUInt16LE(~part.length & 0xffff, 3);
        z.push(h, part);
    }
    let a = 1, b = 0;
    for (const x of raw) { a = (a + x) % 65521; b = (b + a) % 65521; }
    z.push(u32((b << 16) | a));
    const ihdr = Buffer.concat([u32(W), u32(H), Buffer.from([8, 2, 0, 0, 0])]);
    const out = Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
        chunk('IDAT', Buffer.concat(z)), chunk('IEND', Buffer.alloc(0))]);
    pngs.set(n, out);
    return out;
}

// 8kHz 8 位单声道 WAV，正弦音，时长取条目的 duration（秒）
function wav(seconds, hz) {
    const rate = 8000, n = rate * seconds, buf = Buffer.alloc(44 + n);
    buf.write('RIFF', 0); buf.writeUInt32LE(36 + n, 4); buf.write('WAVEfmt ', 8);
    buf.writeUInt32LE(16, 16); buf.writeUInt16LE(1, 20); buf.writeUInt16LE(1, 22);
    buf.writeUInt32LE(rate, 24); buf.writeUInt32LE(rate, 28); buf.writeUInt16LE(1, 32); buf.writeUInt16LE(8, 34);
    buf.write('data', 36); buf.writeUInt32LE(n, 40);
    for (let i = 0; i < n; i++) buf[44 + i] = 128 + Math.round(60 * Math.sin(2 * Math.PI * hz * i / rate));
    return buf;
}

function multipart(req, body) {
    const m = /boundary=(?:"([^"]+)"|([^;\s]+))/.exec(req.headers['content-type'] || '');
    const parts = {};
    if (!m) return parts;
    const sep = Buffer.from(`--${m[1] || m[2]}`);
    for (let pos = body.indexOf(sep); pos >= 0;) {
        const start = pos + sep.length + 2, next = body.indexOf(sep, start), head = body.indexOf('\r\n\r\n', start);
        if (next < 0 || head < 0 || head > next) break;
        const h = body.subarray(start, head).toString(), name = /name="([^"]*)"/.exec(h);
        if (name) parts[name[1]] = { type: (/content-type:\s*([^\r\n]+)/i.exec(h) || [])[1], data: body.subarray(head + 4, next - 2) };
        pos = next;
    }
    return parts;
}

// ---------- members ----------
const hash = (m, p) => crypto.createHash('sha256').update(`${m.userID}:${p}`).digest('hex');
const byMobile = v => v && members.find(m => m.mobile === v);
const byEmail = v => v && members.find(m => m.email === v);
const byName = v => members.find(m => m.userName === v || m.mobile === v || (m.email && m.email === v));

function createMember(f) {
    const m = {
        userID: nextUserID++, userName: f.userName, mobile: f.mobile || '', email: f.email || '', pwd: null,
        nickName: '', realName: '', gender: 'M', logoFile: '', likes: [], favorites: [], history: [],
    };
    m.nickName = `用户${m.userID}`;
    if (f.password) m.pwd = hash(m, f.password);
    members.push(m);
    return m;
}

const userInfo = (m, token) => ({
    access_token: token, email: m.email, mobile: m.mobile, expires_in: 7200, level: '1', logoFile: m.logoFile,
    realName: m.realName, nickName: m.nickName, score: 0, syncLogin: 'N', url: '', userID: m.userID,
    gender: m.gender, userName: m.userName, verifyCode: 0,
    collectData: { browseCount: m.history.length, favoriteCount: m.favorites.length, likeCount: m.likes.length },
});

function login(m) {
    const token = crypto.randomBytes(16).toString('hex');
    tokens.set(token, m);
    return ok(userInfo(m, token), '登录成功');
}

// 发送验证码（短信 / 邮件）；验证码放在 data.randomCode 中返回
const ACTIONS = ['reg', 'login', 'findPwd', 'bindMobile', 'bindEmail'];
function sendCode(kind, q) {
    const target = (q[kind] || '').trim(), isMobile = kind === 'mobile', what = isMobile ? '手机号' : '邮箱';
    const bad = missing(q, kind, 'actionType');
    if (bad) return bad;
    if (!(isMobile ? MOBILE : EMAIL).test(target)) return fail(`请输入正确${what}`);
    if (!ACTIONS.includes(q.actionType)) return fail('验证码类型错误');
    const used = isMobile ? byMobile(target) : byEmail(target), act = q.actionType;
    if (act === 'reg' && used) return fail(`该${what}已注册`);
    if (act.startsWith('bind') && used) return fail(`该${what}已被其他账号绑定`);
    if (act === 'findPwd' && !used) return fail(`该${what}未注册`);
    if (act === 'login' && !used && q.checkUsed === 'Y') return fail(`该${what}未注册`);
    const code = String(crypto.randomInt(100000, 1000000));
    codes.set(`${act}:${target}`, code);
    return ok({ randomCode: code, requestId: '', mobile: isMobile ? target : '' }, isMobile ? '验证码已发送' : '验证码已发送至邮箱');
}

// 校验并消耗验证码
function useCode(act, target, code) {
    if (!code || codes.get(`${act}:${target}`) !== code.trim()) return false;
    codes.delete(`${act}:${target}`);
    return true;
}
const BAD_CODE = fail('验证码错误或已失效');
const BAD_PWD = fail('密码须为8-16位字母或数字');

function register(kind, q) {
    const target = (q[kind] || q.userName || '').trim(), isMobile = kind === 'mobile', what = isMobile ? '手机号' : '邮箱';
    const bad = missing(q, 'userName', 'password', 'code');
    if (bad) return bad;
    if (!(isMobile ? MOBILE : EMAIL).test(target)) return fail(`请输入正确${what}`);
    if (!PWD.test(q.password)) return BAD_PWD;
    if ((isMobile ? byMobile(target) : byEmail(target)) || byName(q.userName)) return fail(`该${what}已注册`);
    if (!useCode('reg', target, q.code)) return BAD_CODE;
    createMember({ userName: q.userName, [kind]: target, password: q.password });
    return ok(null, '注册成功');
}

// ---------- routes ----------
const routes = [];
const on = (method, re, fn) => routes.push([method, re, fn]);
const auth = fn => c => (c.member ? fn(c) : NEED_LOGIN);
const noItem = fail('内容不存在');

// U1 channel list, U5 video channels
on('GET', /^\/$/, () => ({ ...D.site, list: D.channels.map(channelBean) }));
on('GET', /^\/xmt\/index\.json$/, () => ({ ...D.site, list: D.videoChannels.map(id => channelBean(channels.get(id))) }));
// U2 channel pages, U3 recommend feed, U4 topics
on('GET', /^\/list\/(\w+)\/(\d+)\.json$/, ({ p }) => channels.has(p[0]) &&
    listPage(channels.get(p[0]).items, Number(p[1]), n => `${HOST}/list/${p[0]}/${n}.json`));
on('GET', /^\/appjdt\/(?:(\d+)\.json)?$/, ({ p }) =>
    listPage(D.recommend.items, Number(p[0] || 1), n => `${HOST}/appjdt/${n}.json`, D.recommend.banner));
on('GET', /^\/zt\/(?:(\d+)\.json)?$/, ({ p }) => listPage(D.topics, Number(p[0] || 1), n => `${HOST}/zt/${n}.json`));
// U6 / U7 detail JSON
on('GET', /^\/(?:newsfeed|json)\/(\w+)\.json$/, ({ p }) => items.has(p[0]) && detail(items.get(p[0])));
// share / web pages
on('GET', /^\/page\/(\w+)\.html$/, ({ p }) => {
    const it = items.get(p[0]);
    return it && new Raw('text/html; charset=utf-8', html(it.title,
        `<p style="color:#888">${it.time} ${it.source || ''}</p>${it.content || `<p>${it.summary || ''}</p>`}`));
});
on('GET', /^\/img\/(\d+)\.png$/, ({ p }) => new Raw('image/png', png(Number(p[0]))));
on('GET', /^\/media\/(\w+)\.wav$/, ({ p }) => {
    const it = items.get(p[0]);
    return it && it.contentType === 'Audio' && new Raw('audio/wav', wav(int(it.duration, 3) || 3, 440));
});
on('GET', /^\/avatar\/[\w.-]+$/, ({ path }) => files.has(path) && new Raw(files.get(path).type, files.get(path).data));

// E1 password login
on('POST', /^\/zcms\/front\/member\/login$/, ({ q }) => {
    const bad = missing(q, 'userName', 'password');
    if (bad) return bad;
    const m = byName(q.userName.trim());
    if (!m) return fail('账号不存在');
    if (!m.pwd) return fail('该账号未设置密码，请使用验证码登录');
    return m.pwd === hash(m, q.password) ? login(m) : fail('账号或密码错误');
});
// E2 code login (an unknown mobile becomes a member without password)
on('POST', /^\/zcms\/front\/member\/login\/mobile$/, ({ q }) => {
    const bad = missing(q, 'mobile', 'code');
    if (bad) return bad;
    const mobile = q.mobile.trim();
    if (!MOBILE.test(mobile)) return fail('请输入正确手机号');
    if (!useCode('login', mobile, q.code)) return BAD_CODE;
    return login(byMobile(mobile) || createMember({ userName: mobile, mobile }));
});
// E3 / E4 register, E5 / E6 codes
on('POST', /^\/zcms\/front\/member\/register\/mobile$/, ({ q }) => register('mobile', q));
on('POST', /^\/zcms\/front\/member\/register\/email$/, ({ q }) => register('email', q));
on('POST', /^\/zcms\/front\/mobileSMS$/, ({ q }) => sendCode('mobile', q));
on('POST', /^\/zcms\/front\/emailSMS$/, ({ q }) => sendCode('email', q));
// E7 safety, E8 set first password, E9 change password
on('GET', /^\/zcms\/front\/member\/safety$/, auth(({ member: m }) =>
    ok({ email: m.email, hasPassword: m.pwd ? 'Y' : 'N', mobile: m.mobile ? Number(m.mobile) : null })));
on('PUT', /^\/zcms\/front\/member\/safety\/password$/, auth(({ q, member: m }) => {
    const bad = missing(q, 'password');
    if (bad) return bad;
    if (m.pwd) return fail('已设置过密码，请使用修改密码');
    if (!PWD.test(q.password)) return BAD_PWD;
    m.pwd = hash(m, q.password);
    return ok(null, '密码设置成功');
}));
on('PUT', /^\/zcms\/front\/member\/password$/, auth(({ q, member: m }) => {
    const bad = missing(q, 'oldPassword', 'newPassword', 'confirmNewPassword');
    if (bad) return bad;
    if (!m.pwd) return fail('尚未设置密码，请先设置密码');
    if (m.pwd !== hash(m, q.oldPassword)) return fail('旧密码错误');
    if (q.newPassword !== q.confirmNewPassword) return fail('两次输入密码不一致，请重新输入');
    if (!PWD.test(q.newPassword)) return BAD_PWD;
    m.pwd = hash(m, q.newPassword);
    return ok(null, '密码修改成功');
}));
// E10 verify reset code → requestId, E11 reset by phone, E12 reset by email
on('POST', /^\/zcms\/front\/member\/resetpwd\/verify$/, ({ q }) => {
    const bad = missing(q, 'mobile', 'code');
    if (bad) return bad;
    const mobile = q.mobile.trim();
    if (!byMobile(mobile)) return fail('该手机号未注册');
    if (!useCode('findPwd', mobile, q.code)) return BAD_CODE;
    const requestId = crypto.randomBytes(12).toString('hex');
    resets.set(requestId, mobile);
    return ok({ randomCode: '', requestId, mobile }, '验证成功');
});
on('POST', /^\/zcms\/front\/member\/resetpwd\/phone$/, ({ q }) => {
    const bad = missing(q, 'mobile', 'password', 'requestId');
    if (bad) return bad;
    const m = byMobile(q.mobile.trim());
    if (!m || resets.get(q.requestId) !== m.mobile) return fail('验证已失效，请重新获取验证码');
    if (!PWD.test(q.password)) return BAD_PWD;
    resets.delete(q.requestId);
    m.pwd = hash(m, q.password);
    return ok(null, '密码重置成功');
});
on('POST', /^\/zcms\/front\/member\/resetpwd\/email$/, ({ q }) => {
    const bad = missing(q, 'email', 'password', 'code');
    if (bad) return bad;
    const m = byEmail(q.email.trim());
    if (!m) return fail('该邮箱未注册');
    if (!PWD.test(q.password)) return BAD_PWD;
    if (!useCode('findPwd', m.email, q.code)) return BAD_CODE;
    m.pwd = hash(m, q.password);
    return ok(null, '密码重置成功');
});
// E13 / E14 bind mobile / email
for (const [kind, act, re] of [['mobile', 'bindMobile', MOBILE], ['email', 'bindEmail', EMAIL]]) {
    on('PUT', new RegExp(`^/zcms/front/member/safety/${kind}$`), auth(({ q, member: m }) => {
        const bad = missing(q, kind, 'code'), what = kind === 'mobile' ? '手机号' : '邮箱';
        if (bad) return bad;
        const v = q[kind].trim(), other = kind === 'mobile' ? byMobile(v) : byEmail(v);
        if (!re.test(v)) return fail(`请输入正确${what}`);
        if (other && other !== m) return fail(`该${what}已被其他账号绑定`);
        if (!useCode(act, v, q.code)) return BAD_CODE;
        m[kind] = v;
        return ok(null, `${what}绑定成功`);
    }));
}
// E15 member info, E16 update, E17 avatar
on('GET', /^\/zcms\/front\/member\/info$/, auth(({ member, token }) => ok(userInfo(member, token))));
on('PUT', /^\/zcms\/front\/member\/info$/, auth(({ q, member: m }) => {
    const f = k => (q[k] || '').trim(), nick = f('nickName'), gender = f('gender'), mobile = f('mobile'), email = f('email');
    if (!nick && !gender && !mobile && !email) return fail('没有要修改的信息');
    if (nick && nick.length > 20) return fail('昵称不能超过20个字符');
    if (gender && !['M', 'F'].includes(gender)) return fail('性别参数错误');
    if (mobile && mobile !== m.mobile) {
        if (!MOBILE.test(mobile)) return fail('请输入正确手机号');
        if (byMobile(mobile)) return fail('该手机号已被其他账号绑定');
    }
    if (email && email !== m.email) {
        if (!EMAIL.test(email)) return fail('请输入正确邮箱');
        if (byEmail(email)) return fail('该邮箱已被其他账号绑定');
    }
    Object.assign(m, nick && { nickName: nick }, gender && { gender }, mobile && { mobile }, email && { email });
    return ok(null, '保存成功');
}));
on('POST', /^\/zcms\/front\/member\/info\/avatar$/, auth(({ req, body, member: m }) => {
    const file = multipart(req, body).file;
    if (!file || !file.data.length) return fail('请选择头像图片');
    const type = file.type || 'image/jpeg', path = `/avatar/${m.userID}-${nextFile++}.${type.includes('png') ? 'png' : 'jpg'}`;
    files.set(path, { type, data: Buffer.from(file.data) });
    m.logoFile = HOST + path;
    return ok({ logoFile: m.logoFile }, '上传成功');
}));
// E18 like toggle, E19 like list
on('PUT', /^\/zcms\/front\/like$/, auth(({ q, member: m }) => {
    const bad = missing(q, 'likedRefID');
    if (bad) return bad;
    if (!items.has(q.likedRefID)) return noItem;
    const i = m.likes.indexOf(q.likedRefID);
    if (i >= 0) { m.likes.splice(i, 1); return ok(null, '已取消点赞'); }
    m.likes.unshift(q.likedRefID);
    return ok(null, '点赞成功');
}));
on('GET', /^\/zcms\/front\/like\/member$/, auth(({ q, member: m }) => ok(page0(m.likes, q))));
// E20-E22 browse history
on('GET', /^\/zcms\/front\/member\/browsehistory$/, auth(({ q, member: m }) => ok(page0(m.history, q))));
on('POST', /^\/zcms\/front\/member\/browsehistory\/(\w+)\/(\w+)$/, auth(({ p, member: m }) => {
    if (!items.has(p[1])) return noItem;
    m.history = [p[1], ...m.history.filter(id => id !== p[1])];
    return ok(null, '已记录浏览');
}));
on('DELETE', /^\/zcms\/front\/member\/browsehistory\/(\w+)\/(\w+)$/, auth(({ p, q, member: m }) => {
    if (q.clearAll === 'true') { m.history = []; return ok(null, '浏览记录已清空'); }
    if (!m.history.includes(p[1])) return fail('记录不存在');
    m.history = m.history.filter(id => id !== p[1]);
    return ok(null, '删除成功');
}));
// E23-E25 favourites
on('GET', /^\/zcms\/front\/member\/favorites$/, auth(({ q, member: m }) => ok(page0(m.favorites, q))));
on('POST', /^\/zcms\/front\/member\/favorites\/(\w+)\/(\w+)$/, auth(({ p, member: m }) => {
    if (p[0] !== 'Content') return fail('收藏类型错误');
    if (!items.has(p[1])) return noItem;
    if (!m.favorites.includes(p[1])) m.favorites.unshift(p[1]);
    return ok(null, '收藏成功');
}));
on('DELETE', /^\/zcms\/front\/member\/favorites\/(\w+)\/(\w+)$/, auth(({ p, member: m }) => {
    m.favorites = m.favorites.filter(id => id !== p[1]);
    return ok(null, '已取消收藏');
}));
// E26 status of one content (login optional: flags are false without a member)
on('GET', /^\/zcms\/front\/contents\/(\w+)\/collect$/, ({ p, member: m }) => {
    const id = p[0], own = comments.filter(c => c.relaID === id);
    return ok({
        isFavorite: !!m && m.favorites.includes(id), favoriteCount: members.filter(x => x.favorites.includes(id)).length,
        isLike: !!m && m.likes.includes(id), likeCount: members.filter(x => x.likes.includes(id)).length,
        commentTotal: own.length, isComment: !!m && own.some(c => c.member === m),
    });
});
// E27 comments of a content, E28 post a comment
const commentBean = c => {
    const it = items.get(c.relaID) || {}, m = c.member;
    return {
        id: c.id, addUser: m.nickName, addTime: c.addTime, verifyTime: c.addTime, content: c.content, avatar: m.logoFile,
        userID: m.userID, userName: m.userName, realName: m.realName, addUserIP: '127.0.0.1', adminReply: '',
        antiCount: 0, supporterCount: 0, score: 0, commentReferID: 0, relaID: Number(c.relaID),
        catalogID: Number(it.catalogId) || 0, catalogInnerCode: it.catalogId ? innerCode(it) : '', catalogType: 'Content',
        siteID: Number(D.site.siteId) || 0, title: it.title || '', type: 'Content', tag: '', modifyTime: '', modifyUser: '',
        prop1: '', prop2: '', prop3: '', prop4: '', supportAntiIP: '', verifyFlag: 'Y', verifyUser: 'admin',
    };
};
on('GET', /^\/zcms\/front\/contents\/(\w+)\/comments$/, ({ p, q }) => {
    const list = comments.filter(c => c.relaID === p[0]).reverse();
    const i = int(q.pageIndex, 0), s = Math.max(1, int(q.pageSize, 10));
    return ok({ data: list.slice(i * s, i * s + s).map(commentBean), pageIndex: i, pageSize: s, total: list.length });
});
on('POST', /^\/zcms\/front\/comments$/, auth(({ q, member }) => {
    const bad = missing(q, 'CmntContent', 'ContentID');
    if (bad) return bad;
    if (!items.has(q.ContentID)) return noItem;
    const content = q.CmntContent.trim();
    if (content.length > 126) return fail('评论内容不能超过126个字符');
    comments.push({ id: nextCommentID++, relaID: q.ContentID, member, content, addTime: fmt() });
    return ok(null, '评论成功');
}));
// E29 hot words (from searches), E30 title search, E31 grey flag
on('GET', /^\/zcms\/front\/search\/word\/hot$/, () => {
    const data = [...searches].sort((a, b) => b[1].count - a[1].count || b[1].last - a[1].last).slice(0, 50)
        .map(([word, s]) => ({ word, searchCount: String(s.count), topFlag: '0', topTime: '' }));
    return ok({ data, pageIndex: 0, pageSize: data.length, total: data.length });
});
on('GET', /^\/zcms\/front\/search\/result$/, ({ q }) => {
    const word = (q.query || '').trim(), w = word.toLowerCase();
    if (word) searches.set(word, { count: (searches.get(word) || { count: 0 }).count + 1, last: Date.now() });
    return ok(page0(D.items.filter(it => it.title.toLowerCase().includes(w)).map(it => it.id), q));
});
on('GET', /^\/zcms\/front\/isGrey$/, () => ok({ isGrey: D.isGrey }));
// S1 statistics SDK records (+ a read-back for checking by hand)
on('GET', /\/front\/stat\/dealer$/, ({ q }) => {
    stats.push({ time: fmt(), params: q });
    return { Status: '1', Message: '统计成功', Data: { count: stats.length } };
});
on('GET', /\/front\/stat\/records$/, () => stats);

// ---------- server ----------
function send(res, code, body, type = 'application/json; charset=utf-8') {
    const buf = Buffer.isBuffer(body) ? body : Buffer.from(typeof body === 'string' ? body : JSON.stringify(body));
    res.writeHead(code, { 'Content-Type': type, 'Content-Length': buf.length });
    res.end(buf);
}

function handle(req, res, body) {
    const url = new URL(req.url, HOST), path = url.pathname;
    console.log(`${req.method} ${path}`);
    const token = (req.headers.authorization || '').replace(/^Bearer\s+/i, '');
    const c = { req, body, path, q: Object.fromEntries(url.searchParams), token, member: tokens.get(token) };
    for (const [method, re, fn] of routes) {
        const m = re.exec(path);
        if (m && method === req.method) {
            const out = fn({ ...c, p: m.slice(1) });
            if (out instanceof Raw) return send(res, 200, out.data, out.type);
            if (out) return send(res, 200, out);
            break;
        }
    }
    // U8 column texts: "/zcxy%2F" and "/jslm%2Fysxy%2F" (Retrofit encodes the "/" of @Path)
    let key = '';
    try { key = decodeURIComponent(path.slice(1)); } catch (e) { /* bad escape → 404 */ }
    if (req.method === 'GET' && D.columns[key]) return send(res, 200, { name: D.columns[key].name, content: D.columns[key].content });
    send(res, 404, { status: '0', message: '接口不存在', data: null });
}

http.createServer((req, res) => {
    const chunks = [];
    req.on('data', d => chunks.push(d));
    req.on('end', () => {
        try { handle(req, res, Buffer.concat(chunks)); } catch (e) {
            console.error(e);
            send(res, 500, { status: '0', message: '服务器错误', data: null });
        }
    });
}).listen(PORT, '127.0.0.1', () => console.log(`news CMS stand-in on ${HOST}`));
