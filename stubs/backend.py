"""Stand-in for the app's backend server (the maker's server can't be had).

Own code, written from the app's calls: it answers the GET requests of
the app under /app/appsystem/<name>/<params...> (JSON params arrive URL-encoded as a path
segment) and serves the web forms under /app/appview/..., keeping real data in SQLite tables that
mirror the app's own cache tables. Every host name is served the same; only the path counts.

    python3 stubs/backend.py [--host 127.0.0.1] [--port 80] [--db PATH]

A new database file is seeded with one administrator: admin / admin (admin@example.com).
"""
import argparse
import datetime
import html
import json
import os
import re
import sqlite3
import sys
import tempfile
import threading
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

# Columns of each table, as the app's cache tables (GBSplash); the first one is the id.
COLS = {
    'winda_users': 'user_id username password email mobile user_type full_name block',
    'winda_enquiry': 'project_number site_name site_address site_city site_state client_name client_mobile '
                     'client_email client_present_address city state architect_name architect_email '
                     'architect_mobile site_engineer_name site_engineer_mobile site_engineer_email '
                     'client_site_engineer client_site_engineer_mobile md sales_head asm sales_manager ste '
                     'dealer ref_by_name ref_by_mobile ref_by_email windows color_of_profile '
                     'color_of_hardware target_date_order_closed drawing_recipt approx_value_of_profile '
                     'user_id date time type remarks',
    'winda_post_enquiries': 'order_id project_number user_id profile_color hardware_color profile_value '
                            'glass_value installation_value mesh_value other_access vat freight windows_count '
                            'advance cheque bank_name status date time site_name stage cordinator site_supervisor '
                            'estimator sr_cordinator production_manager installation_manager site_supervisor2 '
                            'payment approx_date_of_ready bathroom_glass dressing_glass quote_no',
    'winda_stage_1': 'stage1_id project_no order_id cordinator_id drawing_ref quote_ref width height style_code '
                     'shape no_of_units date time status profile_dispatch glass_dispatch profile_disp_date '
                     'glass_disp_date floor',
    'winda_stage_2': 'stage2_id stage1_id project_no order_id target_date_get_size challenge_opening '
                     'final_size_received_date remarks date time',
    'winda_stage_3': 'stage3_id stage1_id project_number order_id tentative_profile_disp_date '
                     'glass_processor_name tentative_glass_disp_date profile_disp_date glass_disp_date status '
                     'date time',
    'winda_stage_4': 'stage4_id stage1_id project_no order_id profile_installed glass_installed '
                     'glass_bead_installed pu_sillicon handles_locks keys_handover window_handover '
                     'keys_handover_person windows_handover_person mesh',
    'winda_others': 'id name type',
    'winda_post_running': 'uni_id project_number utype user_id status',
    'winda_complain': 'complain_id project_no complain user date time',
}
COLS = {t: c.split() for t, c in COLS.items()}
STAGES = {'stage1': ('winda_stage_1', 'project_no'), 'stage2': ('winda_stage_2', 'project_no'),
          'stage3': ('winda_stage_3', 'project_number'), 'stage4': ('winda_stage_4', 'project_no')}
# user_type names as EditUser lists them (1 Adminstrator ... 14 Sales_Person)
UTYPES = ['Adminstrator', 'Cordinator', 'Site_Engineer', 'Estimator', 'Senior_Cordinator', 'Production_Manager',
          'Installation_Manager', 'MD.', 'Sales_Head', 'ASM', 'Sales_Manager', 'STE', 'Dealer', 'Sales_Person']
STAFF = ('2', '3', '4', '5', '6', '7')
SALES = 'user_id=? OR ? IN (md,sales_head,asm,sales_manager,ste,dealer)'
# Order levels: level -> (order column naming its person, user_type working on it), the next
# level, and the order the levels are walked in (the order's "stage" is the 1-based place).
LEVELS = {0: ('cordinator', '2'), 1: ('site_supervisor', '3'), 2: ('estimator', '4'), 3: ('sr_cordinator', '5'),
          4: ('production_manager', '6'), 9: ('production_manager', '6'), 5: ('sr_cordinator', '5'),
          6: ('production_manager', '6'), 7: ('installation_manager', '7'), 8: ('site_supervisor2', '3')}
WALK = [0, 1, 2, 3, 4, 9, 5, 6, 7, 8]
NEXT = dict(zip(WALK, WALK[1:]))
ROLES = ','.join(sorted({r for r, _ in LEVELS.values()}))
# final_stage types -> stage-4 column (and the person column for 6, 7)
STEPS = {'1': 'profile_installed', '2': 'glass_installed', '3': 'glass_bead_installed', '4': 'pu_sillicon',
         '5': 'handles_locks', '6': 'keys_handover', '7': 'window_handover', '8': 'mesh'}
PERSONS = {'6': 'keys_handover_person', '7': 'windows_handover_person'}
NOTYET = '0000-00-00'
DISPATCH_KEYS = ['driver_name', 'driver_no', 'vehicle_name', 'vehicle_no', 'remarks']

DB = None
LOCK = threading.Lock()


# ---------------------------------------------------------------- helpers
def today():
    return datetime.date.today().isoformat()


def now():
    return datetime.datetime.now().strftime('%H:%M:%S')


def ymd(s):
    """d-M-yyyy (as the app writes dates) -> yyyy-MM-dd; anything else is kept."""
    m = re.fullmatch(r'(\d{1,2})-(\d{1,2})-(\d{4})', s or '')
    return '%s-%02d-%02d' % (m[3], int(m[2]), int(m[1])) if m else (s or '')


def sel(c, table, where='1', args=()):
    cols = COLS[table]
    rows = c.execute('SELECT %s FROM %s WHERE %s' % (','.join(cols), table, where), args)
    return [dict(zip(cols, ('' if v is None else str(v) for v in r))) for r in rows]


def one(c, sql, args=()):
    r = c.execute(sql, args).fetchone()
    return r[0] if r else None


def insert(c, table, d):
    cols = COLS[table]
    d = dict(d, **{cols[0]: str(one(c, 'SELECT COALESCE(MAX(CAST(%s AS INTEGER)),0)+1 FROM %s' % (cols[0], table)))})
    c.execute('INSERT INTO %s (%s) VALUES(%s)' % (table, ','.join(cols), ','.join('?' * len(cols))),
              [str(d.get(k, '')) for k in cols])
    return d[cols[0]]


def update(c, table, d, where, args):
    d = {k: str(v) for k, v in d.items() if k in COLS[table]}
    if d:
        c.execute('UPDATE %s SET %s WHERE %s' % (table, ','.join(k + '=?' for k in d), where),
                  list(d.values()) + list(args))


def utype_of(c, uid):
    return one(c, 'SELECT user_type FROM winda_users WHERE user_id=?', (uid,)) or ''


def orders_where(c, uid):
    """Orders a user sees: the administrator all; staff those they work or worked on; the sales
    side those of the enquiries they see."""
    ut = utype_of(c, uid)
    if ut == '1':
        return '1', ()
    if ut in STAFF:
        return ('project_number IN (SELECT project_number FROM winda_post_running WHERE user_id=?) OR ? IN (%s)'
                % ROLES, (uid, uid))
    return 'project_number IN (SELECT project_number FROM winda_enquiry WHERE %s)' % SALES, (uid, uid)


def enquiries_where(c, uid):
    """Enquiries a user sees: the administrator all; staff those of their orders; the sales side
    their own and those naming them (md, sales head, asm, sales manager, ste, dealer)."""
    ut = utype_of(c, uid)
    if ut == '1':
        return '1', ()
    if ut in STAFF:
        w, a = orders_where(c, uid)
        return 'project_number IN (SELECT project_number FROM winda_post_enquiries WHERE %s)' % w, a
    return SALES, (uid, uid)


def stages(c, where='1', args=()):
    return {k: sel(c, t, '%s IN (SELECT project_number FROM winda_post_enquiries WHERE %s)' % (col, where), args)
            for k, (t, col) in STAGES.items()}


def status(c, pid):
    return one(c, 'SELECT status FROM winda_post_enquiries WHERE project_number=?', (pid,))


def enter(c, pid, level, users=None):
    """Moves an order to a level: the level's running rows replace the previous ones; the order
    names the person of that level when there is only one."""
    role, ut = LEVELS[level]
    if users is None:
        users = [r[0] for r in c.execute('SELECT user_id FROM winda_users WHERE user_type=? '
                                         'ORDER BY CAST(user_id AS INTEGER)', (ut,))]
    c.execute('DELETE FROM winda_post_running WHERE project_number=?', (pid,))
    for u in users:
        insert(c, 'winda_post_running', {'project_number': pid, 'utype': ut, 'user_id': u, 'status': level})
    d = {'status': level, 'stage': WALK.index(level) + 1}
    if len(users) == 1:
        d[role] = users[0]
    update(c, 'winda_post_enquiries', d, 'project_number=?', (pid,))


def advance(c, pid, level):
    """The step of `level` is done: the order moves on if it is at that level."""
    if status(c, pid) != str(level):
        return '0'
    enter(c, pid, NEXT[level])
    return '1'


def windows(c, pid):
    return sel(c, 'winda_stage_1', 'project_no=? ORDER BY CAST(stage1_id AS INTEGER)', (pid,))


# ---------------------------------------------------------------- /app/appsystem/<name>/...
def user_login(c, a):
    d = json.loads(a[0])
    uname, block = d.get('uname', ''), str(d.get('block', '0'))
    u = c.execute('SELECT user_id, password, block, logged_in FROM winda_users WHERE username=? OR email=?',
                  (uname, uname)).fetchone()
    if not u:
        return '1'
    uid = u[0]
    if block.isdigit() and int(block) >= 5:
        c.execute("UPDATE winda_users SET block='1' WHERE user_id=?", (uid,))
        return '1'
    if u[1] != d.get('pwd') or u[2] == '1':
        return '1'
    if u[3] == '1':
        return '2'
    c.execute("UPDATE winda_users SET logged_in='1' WHERE user_id=?", (uid,))
    return {'user': sel(c, 'winda_users', 'user_id=?', (uid,)), 'users': sel(c, 'winda_users'),
            'others': sel(c, 'winda_others'), 'postenq': sel(c, 'winda_post_enquiries', *orders_where(c, uid)),
            'enquiries': sel(c, 'winda_enquiry', *enquiries_where(c, uid))}


def user_logout(c, a):
    c.execute("UPDATE winda_users SET logged_in='0' WHERE user_id=?", (a[0],))
    return '1'


def get_enquiries(c, a):
    w, args = orders_where(c, a[0])
    return dict(postenq=sel(c, 'winda_post_enquiries', w, args),
                enquiries=sel(c, 'winda_enquiry', *enquiries_where(c, a[0])),
                others=sel(c, 'winda_others'), **stages(c, w, args))


def get_post_enquiries(c, a):
    return {'postenq': sel(c, 'winda_post_enquiries', *orders_where(c, a[0])), 'users': sel(c, 'winda_users'),
            'run': sel(c, 'winda_post_running', 'user_id=?', (a[0],)), 'others': sel(c, 'winda_others')}


def store_enquiry(c, a):
    d = json.loads(a[0])
    d.update(target_date_order_closed=ymd(d.get('target_date_order_closed')), date=today(), time=now(),
             type='0', remarks='')
    insert(c, 'winda_enquiry', d)
    return '1'


def update_enquiry(c, a):
    d = json.loads(a[0])
    pid = d.pop('project_number', '')
    for k in ('user_id', 'date', 'time', 'type', 'remarks'):
        d.pop(k, None)
    d['target_date_order_closed'] = ymd(d.get('target_date_order_closed'))
    update(c, 'winda_enquiry', d, 'project_number=?', (pid,))
    return '1'


def update_remarks(c, a):
    update(c, 'winda_enquiry', {'remarks': '/'.join(a[1:])}, 'project_number=?', (a[0],))
    return '1'


def store_post(c, a):
    """Posts an enquiry as an order (level 0, with the chosen cordinator "o" = "id_name")."""
    d = json.loads(a[0])
    pid = d.get('pid', '')
    keys = dict(zip('bcdefghijklmnp', ['profile_color', 'hardware_color', 'profile_value', 'glass_value',
                                       'installation_value', 'mesh_value', 'other_access', 'vat', 'freight',
                                       'windows_count', 'advance', 'cheque', 'bank_name', 'payment']))
    o = {col: d.get(k, '') for k, col in keys.items()}
    for k in 'defghijkl':  # amounts and count: the app adds them up as integers
        o[keys[k]] = o[keys[k]] or '0'
    site = d.get('site_name') or one(c, 'SELECT site_name FROM winda_enquiry WHERE project_number=?', (pid,)) or ''
    o.update(project_number=pid, user_id=d.get('a', ''), date=today(), time=now(), site_name=site,
             approx_date_of_ready=ymd(d.get('adate')), bathroom_glass=d.get('bglass', ''),
             dressing_glass=d.get('dglass', ''), quote_no=d.get('quote_no', ''))
    insert(c, 'winda_post_enquiries', o)
    c.execute("UPDATE winda_enquiry SET type='1' WHERE project_number=?", (pid,))
    enter(c, pid, 0, [d.get('o', '').split('_')[0]] if d.get('o') else None)
    return '1'


def get_stages(c, a):
    if not a:
        return stages(c)
    return {k: sel(c, t, col + '=?', (a[0],)) for k, (t, col) in STAGES.items()}


def store_stage2(c, a):
    """Final size of a window (IssueSale): kept in stage 1 (status 9) and stage 2."""
    d = json.loads(a[0])
    sid = d.get('stage1_id', '')
    w = sel(c, 'winda_stage_1', 'stage1_id=?', (sid,))
    if not w:
        return '0'
    update(c, 'winda_stage_1', {'width': d.get('final_width', ''), 'height': d.get('final_height', ''),
                                'style_code': d.get('final_style', ''), 'shape': d.get('final_shape', ''),
                                'status': '9'}, 'stage1_id=?', (sid,))
    s2 = {'challenge_opening': d.get('challenge_opening', ''), 'remarks': d.get('remarks', ''),
          'final_size_received_date': today(), 'date': today(), 'time': now()}
    if one(c, 'SELECT 1 FROM winda_stage_2 WHERE stage1_id=?', (sid,)):
        update(c, 'winda_stage_2', s2, 'stage1_id=?', (sid,))
    else:
        insert(c, 'winda_stage_2', dict(s2, stage1_id=sid, project_no=w[0]['project_no'], order_id=w[0]['order_id']))
    return '1'


def update_window(c, a):
    """A window's final size is posted (stage 1 status 1); all posted: level 1 is done."""
    pid, sid = a[0], a[1]
    c.execute("UPDATE winda_stage_1 SET status='1' WHERE stage1_id=?", (sid,))
    if not one(c, "SELECT 1 FROM winda_stage_1 WHERE project_no=? AND status IN ('0','9')", (pid,)):
        advance(c, pid, 1)
    return '1'


def add_production(c, a):
    """Production details of a window (stage 3); given for every window: level 4 is done."""
    d = json.loads(a[0])
    sid = d.get('stage1_id', '')
    w = sel(c, 'winda_stage_1', 'stage1_id=?', (sid,))
    if not w:
        return '0'
    s3 = {'glass_processor_name': d.get('glass_processor_name', ''),
          'tentative_profile_disp_date': ymd(d.get('tentative_profile_disp_date')),
          'tentative_glass_disp_date': ymd(d.get('tentative_glass_disp_date')), 'date': today(), 'time': now()}
    if one(c, 'SELECT 1 FROM winda_stage_3 WHERE stage1_id=?', (sid,)):
        update(c, 'winda_stage_3', s3, 'stage1_id=?', (sid,))
    else:
        insert(c, 'winda_stage_3', dict(s3, stage1_id=sid, project_number=w[0]['project_no'],
                                        order_id=w[0]['order_id'], status='0'))
    pid = w[0]['project_no']
    if not one(c, 'SELECT 1 FROM winda_stage_1 s WHERE project_no=? AND NOT EXISTS '
                  '(SELECT 1 FROM winda_stage_3 WHERE stage1_id=s.stage1_id)', (pid,)):
        advance(c, pid, 4)
    return '1'


def allow_dispatch(c, a):
    """1/{pid}: estimate submitted (level 2); 2/{pid}: order generated (3); 3/{pid}: dispatch
    allowed (5); 4/{pid}/{stgid}: a window dispatched (stage 3 status 1), all dispatched: 6."""
    typ, pid = a[0], a[1]
    if typ != '4':
        return advance(c, pid, {'1': 2, '2': 3, '3': 5}.get(typ, -1))
    c.execute("UPDATE winda_stage_3 SET status='1' WHERE stage1_id=?", (a[2],))
    if not one(c, "SELECT 1 FROM winda_stage_1 s WHERE project_no=? AND NOT EXISTS "
                  "(SELECT 1 FROM winda_stage_3 WHERE stage1_id=s.stage1_id AND status='1')", (pid,)):
        return advance(c, pid, 6)
    return '1'


def appoint_site_engineer(c, a):
    """Installation manager appoints the site engineer (level 7): the installation checklist
    (stage 4, all steps pending) is made for every window and the order goes to level 8."""
    d = json.loads(a[0])
    pid, sid = d.get('project_number', ''), d.get('sid', '')
    if status(c, pid) != '7' or not sid:
        return '0'
    for w in windows(c, pid):
        insert(c, 'winda_stage_4', dict({s: NOTYET for s in STEPS.values()}, stage1_id=w['stage1_id'],
                                        project_no=pid, order_id=w['order_id']))
    enter(c, pid, 8, [sid])
    return '1'


def final_stage(c, a):
    """An installation step of a window done today (6 and 7 with the person's name)."""
    sid, typ = a[0], a[1]
    if typ not in STEPS:
        return '0'
    d = {STEPS[typ]: today()}
    if typ in PERSONS:
        d[PERSONS[typ]] = '/'.join(a[2:])
    update(c, 'winda_stage_4', d, 'stage4_id=?', (sid,))
    return '1'


def check_user(c, a):
    return '2' if one(c, 'SELECT 1 FROM winda_users WHERE email=?', (json.loads(a[0]).get('email', ''),)) else '1'


def user_fields(d):
    ut = d.get('utype', '')
    return {'username': d.get('fname', ''), 'password': d.get('pwd', ''), 'email': d.get('email', ''),
            'mobile': d.get('mobile', ''), 'user_type': str(UTYPES.index(ut) + 1) if ut in UTYPES else ut}


def store_user(c, a):
    d = json.loads(a[0])
    insert(c, 'winda_users', dict(user_fields(d), full_name=d.get('full_name') or d.get('fname', ''), block='0'))
    return '1'


def update_user(c, a):
    d = json.loads(a[0])
    update(c, 'winda_users', user_fields(d), 'user_id=?', (d.get('user_id', ''),))
    return '1'


def delete_user(c, a):
    c.execute('DELETE FROM winda_users WHERE user_id=?', (a[0].split('_')[0],))
    return '1'


def get_users(c, a):
    return {'users': sel(c, 'winda_users')}


def update_password(c, a):
    d = json.loads(a[0])
    update(c, 'winda_users', {'password': d.get('pwd', '')}, 'user_id=?', (d.get('user_id', ''),))
    return '1'


def add_complain(c, a):
    d = json.loads(a[0])
    insert(c, 'winda_complain', {'project_no': d.get('project_no', ''), 'complain': d.get('complain', ''),
                                 'user': d.get('user', ''), 'date': today(), 'time': now()})
    return '1'


def get_complain(c, a):
    return {'complain': sel(c, 'winda_complain')}


def delete_complain(c, a):
    c.execute('DELETE FROM winda_complain WHERE complain_id=?', (a[0],))
    return '1'


def add_others(c, a):
    d = json.loads(a[0])
    insert(c, 'winda_others', {'name': d.get('name', ''), 'type': d.get('type', '')})
    return '1'


def get_others(c, a):
    return {'others': sel(c, 'winda_others')}


API = {f.__name__: f for f in (
    user_login, user_logout, get_enquiries, get_post_enquiries, store_enquiry, update_enquiry, update_remarks,
    store_post, get_stages, store_stage2, update_window, add_production, allow_dispatch, appoint_site_engineer,
    final_stage, check_user, store_user, update_user, delete_user, get_users, update_password, add_complain,
    get_complain, delete_complain, add_others, get_others)}


# ---------------------------------------------------------------- /app/appview/... web pages
# Each page dismisses the app's progress dialog when loaded; each form is a GET to <page>_save
# with query parameters, which does the step and answers a page calling the app's bridge.
def page(title, body, call='Android.progressdismiss()'):
    return ('<!DOCTYPE html><html><head><meta name="viewport" content="width=device-width">'
            '<title>%s</title></head><body onload="if(window.Android){%s}"><h3>%s</h3>%s</body></html>'
            % (title, call, title, body))


def form(action, hidden, fields, submit):
    h = ''.join('<input type="hidden" name="%s" value="%s">' % (k, html.escape(str(v))) for k, v in hidden.items())
    f = ''.join('<p>%s<br><input name="%s" value="%s"></p>' % (label, k, html.escape(v)) for k, label, v in fields)
    return '<form action="/app/appview/%s" method="get">%s%s<p>%s</p></form>' % (action, h, f, submit)


WINDOW_FIELDS = [('drawing_ref', 'Drawing Ref'), ('quote_ref', 'Quote Ref'), ('width', 'Width'),
                 ('height', 'Height'), ('style_code', 'Style Code'), ('shape', 'Shape'),
                 ('no_of_units', 'No. of Units'), ('floor', 'Floor')]


def window_table(c, pid, extra=None):
    rows = c.execute('SELECT s.stage1_id, s.drawing_ref, s.quote_ref, t.tentative_profile_disp_date, '
                     't.glass_processor_name, t.tentative_glass_disp_date, s.profile_disp_date, s.glass_disp_date '
                     'FROM winda_stage_1 s LEFT JOIN winda_stage_3 t ON t.stage1_id=s.stage1_id WHERE s.project_no=? '
                     'ORDER BY CAST(s.stage1_id AS INTEGER)', (pid,)).fetchall()
    head = ['Drawing Ref', 'Quote Ref', 'Tentative Profile Disp.', 'Glass Processor', 'Tentative Glass Disp.',
            'Profile Dispatched', 'Glass Dispatched'] + ([''] if extra else [])
    body = ''.join('<tr>%s%s</tr>' % (''.join('<td>%s</td>' % html.escape(v or '') for v in r[1:]),
                                      '<td>%s</td>' % extra(r[0]) if extra else '') for r in rows)
    return '<table border="1"><tr>%s</tr>%s</table>' % (''.join('<th>%s</th>' % h for h in head), body)


def Cform(c, a, q):
    """Cform/{pid}/{oid}/{uid}: the cordinator adds a window (level 0)."""
    pid, oid, uid = a[:3]
    n = len(windows(c, pid))
    wc = one(c, 'SELECT windows_count FROM winda_post_enquiries WHERE project_number=?', (pid,)) or ''
    fields = [(k, l, '') for k, l in WINDOW_FIELDS] + [('target_date', 'Target Date to Get Size (yyyy-mm-dd)', '')]
    return page('Add Window %d of %s' % (n + 1, wc), form(
        'Cform_save', {'pid': pid, 'oid': oid, 'uid': uid}, fields,
        '<input type="submit" value="Save">'))


def Cform_save(c, a, q):
    """Cform_save?pid&oid&uid&drawing_ref&quote_ref&width&height&style_code&shape&no_of_units&floor
    &target_date: adds the window (stage 1 status 0, stage 2 with the target date); once
    the order's windows_count is reached level 0 is done. Bridge: Android.jump()."""
    pid = q.get('pid', '')
    oid = q.get('oid') or one(c, 'SELECT order_id FROM winda_post_enquiries WHERE project_number=?', (pid,)) or ''
    w = {k: q.get(k, '') for k, _ in WINDOW_FIELDS}
    sid = insert(c, 'winda_stage_1', dict(w, project_no=pid, order_id=oid, cordinator_id=q.get('uid', ''),
                                          date=today(), time=now(), status='0'))
    insert(c, 'winda_stage_2', {'stage1_id': sid, 'project_no': pid, 'order_id': oid, 'date': today(), 'time': now(),
                                'target_date_get_size': ymd(q.get('target_date'))})
    wc = one(c, 'SELECT windows_count FROM winda_post_enquiries WHERE project_number=?', (pid,)) or ''
    if wc.isdigit() and len(windows(c, pid)) >= int(wc) > 0:
        advance(c, pid, 0)
    return page('Saved', '', 'Android.jump()')


def Eform(c, a, q):
    """Eform/{pid}/{oid}/{uid}: the cordinator edits the windows (level 0)."""
    pid, oid, uid = a[:3]
    forms = ''.join(form('Eform_save', {'pid': pid, 'oid': oid, 'uid': uid, 'stgid': w['stage1_id']},
                         [(k, l, w[k]) for k, l in WINDOW_FIELDS], '<input type="submit" value="Save">') + '<hr>'
                    for w in windows(c, pid))
    return page('Edit Windows', forms or '<p>No windows yet.</p>')


def Eform_save(c, a, q):
    """Eform_save?pid&oid&uid&stgid&drawing_ref&...&floor: updates that window. Bridge: Android.jump()."""
    update(c, 'winda_stage_1', {k: q.get(k, '') for k, _ in WINDOW_FIELDS}, 'stage1_id=?', (q.get('stgid', ''),))
    return page('Saved', '', 'Android.jump()')


def dispatchDetails(c, a, q):
    """dispatchDetails/{pid}/{typo}/{uid}/{stage1_id}: dispatch details of a window's profile
    (typo 1) or glass (typo 2)."""
    pid, typo, uid, sid = a[:4]
    ref = one(c, 'SELECT drawing_ref FROM winda_stage_1 WHERE stage1_id=?', (sid,)) or ''
    fields = [(k, k.replace('_', ' ').title(), '') for k in DISPATCH_KEYS]
    fields.append(('date', 'Dispatch Date (yyyy-mm-dd)', today()))
    return page('%s Dispatch: %s' % ('Profile' if typo == '1' else 'Glass', html.escape(ref)), form(
        'dispatchDetails_save', {'pid': pid, 'typo': typo, 'uid': uid, 'stgid': sid}, fields,
        '<input type="submit" value="Save">'))


def dispatchDetails_save(c, a, q):
    """dispatchDetails_save?pid&typo&uid&stgid&driver_name&driver_no&vehicle_name&vehicle_no&remarks
    &date: stores the details (stage 1 profile_/glass_dispatch as a JSON object, dispatch dates in
    stages 1 and 3); profile and glass both dispatched = the window is dispatched (as
    allow_dispatch/4). Bridge: Android.jump2() (back to Ready Dispatch), or Android.jump3() once
    the order has left level 6."""
    pid, sid = q.get('pid', ''), q.get('stgid', '')
    kind = 'profile' if q.get('typo') == '1' else 'glass'
    date = ymd(q.get('date')) or today()
    update(c, 'winda_stage_1', {kind + '_dispatch': json.dumps({k: q.get(k, '') for k in DISPATCH_KEYS}),
                                kind + '_disp_date': date}, 'stage1_id=?', (sid,))
    update(c, 'winda_stage_3', {kind + '_disp_date': date}, 'stage1_id=?', (sid,))
    if one(c, "SELECT 1 FROM winda_stage_1 WHERE stage1_id=? AND profile_dispatch<>'' AND glass_dispatch<>''",
           (sid,)):
        allow_dispatch(c, ['4', pid, sid])
    return page('Saved', '', 'Android.jump2()' if status(c, pid) == '6' else 'Android.jump3()')


def dispatch(c, a, q):
    """dispatch/{pid}: pending dispatch (levels 9 and 6)."""
    return page('Pending Dispatch', window_table(c, a[0]) + form(
        'dispatch_save', {'pid': a[0]}, [], '<input type="submit" value="Confirm Dispatch Plan">'))


def dispatch_save(c, a, q):
    """dispatch_save?pid: the dispatch plan is confirmed (level 9 done). Bridge: Android.jump()."""
    advance(c, q.get('pid', ''), 9)
    return page('Saved', '', 'Android.jump()')


def dispatch2(c, a, q):
    """dispatch2/{pid}: the senior cordinator allows the dispatch (level 5)."""
    return page('Allow Dispatch', window_table(c, a[0]) + form(
        'dispatch2_save', {'pid': a[0]}, [], '<input type="submit" value="Allow Dispatch">'))


def dispatch2_save(c, a, q):
    """dispatch2_save?pid: dispatch allowed (level 5 done, as allow_dispatch/3). Bridge: Android.jump()."""
    advance(c, q.get('pid', ''), 5)
    return page('Saved', '', 'Android.jump()')


def dispatch3(c, a, q):
    """dispatch3/{pid}: ready dispatch (level 6); each window's profile / glass details open
    dispatchDetails through Android.jumptodispatch(typo, stage1_id)."""
    def buttons(sid):
        return ''.join('<button onclick="Android.jumptodispatch(\'%s\',\'%s\')">%s</button>' % (t, sid, n)
                       for t, n in (('1', 'Profile'), ('2', 'Glass')))
    return page('Ready Dispatch',
                window_table(c, a[0], buttons) + '<p><button onclick="Android.jump()">Done</button></p>')


PAGES = {f.__name__: f for f in (Cform, Cform_save, Eform, Eform_save, dispatchDetails, dispatchDetails_save,
                                 dispatch, dispatch_save, dispatch2, dispatch2_save, dispatch3)}


# ---------------------------------------------------------------- server
class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def do_GET(self):
        url = urlsplit(self.path)
        seg = [unquote_plus(s) for s in url.path.split('/') if s]
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        code, ctype, body = 404, 'text/plain', 'not found'
        with LOCK:
            c = sqlite3.connect(DB)
            try:
                if seg[:2] == ['app', 'appsystem'] and len(seg) > 2 and seg[2] in API:
                    code, body = 200, API[seg[2]](c, seg[3:])
                    if not isinstance(body, str):
                        ctype, body = 'application/json', json.dumps(body)
                elif seg[:2] == ['app', 'appview'] and len(seg) > 2 and seg[2] in PAGES:
                    code, ctype, body = 200, 'text/html; charset=utf-8', PAGES[seg[2]](c, seg[3:], q)
                c.commit()
            except Exception:
                traceback.print_exc()
                code, body = 500, 'error'
            finally:
                c.close()
        data = body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    global DB
    p = argparse.ArgumentParser(description='Stand-in for the app backend.')
    p.add_argument('--host', default='127.0.0.1')
    p.add_argument('--port', type=int, default=80)
    p.add_argument('--db', default=os.path.join(tempfile.gettempdir(), 'lumani-backend.db'))
    args = p.parse_args()
    DB = args.db
    fresh = not os.path.exists(DB)
    c = sqlite3.connect(DB)
    for t, cols in COLS.items():
        extra = ", logged_in TEXT DEFAULT '0'" if t == 'winda_users' else ''
        c.execute('CREATE TABLE IF NOT EXISTS %s (%s TEXT PRIMARY KEY, %s%s)'
                  % (t, cols[0], ', '.join(k + " TEXT DEFAULT ''" for k in cols[1:]), extra))
    if fresh:
        insert(c, 'winda_users', {'username': 'admin', 'password': 'admin', 'email': 'admin@example.com',
                                  'mobile': '9000000000', 'user_type': '1', 'full_name': 'Administrator',
                                  'block': '0'})
    c.commit()
    c.close()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print('backend stand-in on %s:%d, db %s' % (args.host, args.port, DB), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    sys.exit(main())
